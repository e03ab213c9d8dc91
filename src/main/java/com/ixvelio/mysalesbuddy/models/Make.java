package com.ixvelio.mysalesbuddy.models;

import com.google.firebase.firestore.IgnoreExtraProperties;

import java.util.List;

/**
 * A make document of "makes-models" with its models.
 */
@IgnoreExtraProperties
public class Make {
    private String code;
    private String name;
    private List<Model> models;

    // Default constructor for Firestore
    public Make() {
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Model> getModels() {
        return models;
    }

    public void setModels(List<Model> models) {
        this.models = models;
    }

    /**
     * The make dropdowns show the name.
     */
    @Override
    public String toString() {
        return name;
    }
}
