/*
 * Holds one customer-satisfaction questionnaire answer set as a plain Firestore model, read and
 * written through its getter and setter pairs. Yes/no answers are booleans, score answers are ints
 * and other answers are strings, while enqId, userId, userName and dealerId tie the record to
 * other data only by plain string values. No method checks or converts anything, and each setter
 * stores its argument as given.
 */
package com.ixvelio.mysalesbuddy.models;

import com.google.firebase.database.IgnoreExtraProperties;
import com.google.firebase.firestore.DocumentId;

@IgnoreExtraProperties
public class CSIQuestionaire {
    /**
     * Filled from the Firestore document's id when a snapshot is converted into this class, and
     * left out of the stored fields when an object is written.
     */
    @DocumentId
    private String id;
    private String enqId;
    /**
     * Booleans default to false and ints to 0, so a document missing one of these fields reads
     * back as a "no" or a zero score rather than as absent.
     */
    private boolean welcome;
    private int salesmanBehAndApp;
    private boolean featureExplained;
    /**
     * These answers are stored as text rather than booleans, so whatever wording the form supplies
     * is saved unchanged. No allowed values are enforced here.
     */
    private String testDriveOffered;
    private String testDriveTaken;
    private String testRideNotTakenReason;
    private String compModelExplained;
    private String offersGiven;
    private String financeSchemeExplained;
    private int overallExperience;
    /**
     * No range is checked by any score setter, so any int, including a negative one, is accepted
     * and saved.
     */
    private int rating;
    private String userId;
    private String userName;
    private String dealerId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEnqId() {
        return enqId;
    }

    public void setEnqId(String enqId) {
        this.enqId = enqId;
    }

    /**
     * The is prefix still maps to a property named welcome, the same as the field, because the
     * mapper strips it from boolean getters.
     */
    public boolean isWelcome() {
        return welcome;
    }

    public void setWelcome(boolean welcome) {
        this.welcome = welcome;
    }

    public int getSalesmanBehAndApp() {
        return salesmanBehAndApp;
    }

    public void setSalesmanBehAndApp(int salesmanBehAndApp) {
        this.salesmanBehAndApp = salesmanBehAndApp;
    }

    public boolean isFeatureExplained() {
        return featureExplained;
    }

    public void setFeatureExplained(boolean featureExplained) {
        this.featureExplained = featureExplained;
    }

    public String getTestDriveOffered() {
        return testDriveOffered;
    }

    public void setTestDriveOffered(String testDriveOffered) {
        this.testDriveOffered = testDriveOffered;
    }

    public String getTestDriveTaken() {
        return testDriveTaken;
    }

    public void setTestDriveTaken(String testDriveTaken) {
        this.testDriveTaken = testDriveTaken;
    }

    public String getTestRideNotTakenReason() {
        return testRideNotTakenReason;
    }

    public void setTestRideNotTakenReason(String testRideNotTakenReason) {
        this.testRideNotTakenReason = testRideNotTakenReason;
    }

    public String getCompModelExplained() {
        return compModelExplained;
    }

    public void setCompModelExplained(String compModelExplained) {
        this.compModelExplained = compModelExplained;
    }

    public String getOffersGiven() {
        return offersGiven;
    }

    public void setOffersGiven(String offersGiven) {
        this.offersGiven = offersGiven;
    }

    public String getFinanceSchemeExplained() {
        return financeSchemeExplained;
    }

    public void setFinanceSchemeExplained(String financeSchemeExplained) {
        this.financeSchemeExplained = financeSchemeExplained;
    }

    public int getOverallExperience() {
        return overallExperience;
    }

    public void setOverallExperience(int overallExperience) {
        this.overallExperience = overallExperience;
    }

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getDealerId() {
        return dealerId;
    }

    public void setDealerId(String dealerId) {
        this.dealerId = dealerId;
    }
}
