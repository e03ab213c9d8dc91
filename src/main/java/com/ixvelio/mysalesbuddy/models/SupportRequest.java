/*
 * Carries one support request as stored in Firestore: where the problem lies (area and screen),
 * what the user wrote, its status, when it was made, and which dealer and which user raised it.
 * Firestore fills it through the no-arg constructor, and the getter/setter pairs fix the stored
 * field names. Stored fields it has no property for are ignored on read, so extra keys do not
 * break the mapping.
 */
package com.ixvelio.mysalesbuddy.models;

import com.google.firebase.firestore.IgnoreExtraProperties;

import java.util.Date;

/**
 * A support request document of "support_requests".
 */
@IgnoreExtraProperties
public class SupportRequest {
    private String area;
    private Date createdDate;
    private String dealerId;
    /**
     * Stored under the key "desc", taken from getDesc/setDesc; AccountScreensTest reads the saved
     * text back from that key, so renaming the accessors renames the stored field.
     */
    private String desc;
    private String screen;
    private String status;
    /**
     * Null for a request made from a dealer session.
     */
    private String userId;

    // Default constructor for Firestore
    public SupportRequest() {
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public String getDealerId() {
        return dealerId;
    }

    public void setDealerId(String dealerId) {
        this.dealerId = dealerId;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getScreen() {
        return screen;
    }

    public void setScreen(String screen) {
        this.screen = screen;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
