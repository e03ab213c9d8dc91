package com.ixvelio.mysalesbuddy.models;

import com.google.firebase.firestore.IgnoreExtraProperties;

import java.util.List;

/**
 * A state document of "states" with its districts.
 */
@IgnoreExtraProperties
public class State {
    private String code;
    private List<String> districts;

    // Default constructor for Firestore
    public State() {
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public List<String> getDistricts() {
        return districts;
    }

    public void setDistricts(List<String> districts) {
        this.districts = districts;
    }
}
