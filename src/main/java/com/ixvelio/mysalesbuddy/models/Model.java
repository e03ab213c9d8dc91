package com.ixvelio.mysalesbuddy.models;

import com.google.firebase.firestore.IgnoreExtraProperties;

import java.util.List;

/**
 * A model of a make, held in Make.models.
 */
@IgnoreExtraProperties
public class Model {
    private String name;
    /**
     * The model category, for example "Scooter".
     */
    private String type;
    private List<String> variant;
    /**
     * Read through getActive, so the stored name is "active".
     */
    private boolean active;

    // Default constructor for Firestore
    public Model() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<String> getVariant() {
        return variant;
    }

    public void setVariant(List<String> variant) {
        this.variant = variant;
    }

    public boolean getActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * The model dropdowns show the name, which is also the text stored on the enquiry.
     */
    @Override
    public String toString() {
        return name;
    }
}
