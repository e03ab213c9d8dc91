package com.ixvelio.mysalesbuddy.models;

import com.google.firebase.firestore.IgnoreExtraProperties;

/**
 * A company document of "companies", offered as finance companies.
 */
@IgnoreExtraProperties
public class Company {
    private String name;

    // Default constructor for Firestore
    public Company() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The finance company dropdown shows the name, which is also the text stored.
     */
    @Override
    public String toString() {
        return name;
    }
}
