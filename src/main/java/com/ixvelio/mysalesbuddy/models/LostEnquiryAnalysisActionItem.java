package com.ixvelio.mysalesbuddy.models;

import com.google.firebase.firestore.IgnoreExtraProperties;

/**
 * An action item of "lost_enq_analysis_action_items".
 */
@IgnoreExtraProperties
public class LostEnquiryAnalysisActionItem {
    /**
     * Code 6 stands for "Other", whose detail the user types.
     */
    private int code;
    private String item;

    // Default constructor for Firestore
    public LostEnquiryAnalysisActionItem() {
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getItem() {
        return item;
    }

    public void setItem(String item) {
        this.item = item;
    }

    /**
     * The action item dropdown shows the item.
     */
    @Override
    public String toString() {
        return item;
    }
}
