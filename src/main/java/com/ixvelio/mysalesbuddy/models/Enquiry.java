/*
 * Holds one sales enquiry as a flat Firestore model: customer contact and consent details, the
 * model of interest, finance figures, exchange-vehicle details, closure outcome and post-closure
 * analysis. The Firestore mapper builds it through the implicit no-argument constructor and fills
 * each property through its setter, then writes it back through the getters. Every stored field
 * therefore needs a matching getter and setter pair. Nothing here validates or derives values; the
 * only logic is the creation-date default.
 */
package com.ixvelio.mysalesbuddy.models;

import com.google.firebase.firestore.DocumentId;
import com.google.firebase.firestore.IgnoreExtraProperties;

import java.util.Date;
import java.util.List;

/**
 * Fields in a stored document that match no property here are skipped quietly rather than logged
 * as mapping warnings.
 */
@IgnoreExtraProperties
public class Enquiry {
    /**
     * Comes from the document's id on read and is not written as a field on save.
     */
    @DocumentId
    private String id;
    /**
     * Set to the moment the object is built, so a new enquiry gets its creation time with no
     * setter call. On read, the mapper overwrites it from the document. If the document has no
     * createdDt, the object keeps the time it was read instead.
     */
    private Date createdDt = new Date();
    private String customerId;
    /**
     * Date fields stay null until set. Firestore stores a set Date as a timestamp and returns it
     * as a Date.
     */
    private Date nextFollowupDate;
    private String custName;
    private String createdBy;
    private String assignedTo;
    private String dealerId;
    /**
     * Follow-up entries travel inside the enquiry document as a list of Remark objects. The field
     * is null, not empty, until set, and getFollowups returns this same list, so changes made
     * through it alter this enquiry.
     */
    private List<Remark> followups;
    /**
     * A single string kept apart from followups. Nothing here updates it when the list changes, so
     * callers set the two separately.
     */
    private String lastFollowup;
    private String custMobNo;
    /**
     * Free text with no set of allowed statuses enforced in this class.
     */
    private String status;
    private String modCat;
    private String modName;
    private String modVariant;
    private String modColor;
    /**
     * Finance figures are kept as strings exactly as entered. Any arithmetic, such as working out
     * an instalment, has to parse them first, and a blank or non-numeric entry is stored without
     * complaint.
     */
    private String dp;
    private String interest;
    private String emiDuration;
    private String emi;
    private String analysisRemark;

    /**
     * The classification fields below are free strings; no allowed values are checked here.
     */
    private String enqType;
    private String enqSource;
    private String enqCat;
    private String custType;
    private String custCat;
    private String purchType;
    /**
     * Stays null until set, like every Date field other than createdDt.
     */
    private Date expDtOfPurch;
    private String custVisitRemark;
    private String custExistMake;
    private String custExistModel;
    /**
     * Closure details are an invoice number, or a reason, a remark and the make and model lost to.
     * Nothing here requires one group or the other or ties them to status.
     */
    private String retailInvNo;
    private String clsReason;
    private String clsRemark;
    private String makeLostTo;
    private String modelLostTo;
    private String exchMake;
    private String exchModel;
    /**
     * The year, mileage and both prices of the exchange vehicle are strings too, so a value such
     * as 45,000 is kept with its comma rather than as a number.
     */
    private String exchMfgYear;
    private String exchMileage;
    private String exchPriceExp;
    private String exchPriceOff;
    /**
     * Consent flags default to false, so a document lacking one reads back as no consent.
     */
    private boolean smsConsent;
    private boolean emailConsent;
    private boolean callConsent;
    private String custEmail;
    private String finCompany;
    private String actionItem;
    private String actionItemDtl;
    private Date analysisDoneDate;
    private String analysisDoneBy;
    /**
     * Defaults to false on a new object and on any document lacking the field.
     */
    private boolean csiCallingDone;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Date getCreatedDt() {
        return createdDt;
    }

    public void setCreatedDt(Date createdDt) {
        this.createdDt = createdDt;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public Date getNextFollowupDate() {
        return nextFollowupDate;
    }

    public void setNextFollowupDate(Date nextFollowupDate) {
        this.nextFollowupDate = nextFollowupDate;
    }

    public String getCustName() {
        return custName;
    }

    public void setCustName(String custName) {
        this.custName = custName;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public String getAssignedTo() {
        return assignedTo;
    }

    public void setAssignedTo(String assignedTo) {
        this.assignedTo = assignedTo;
    }

    public String getDealerId() {
        return dealerId;
    }

    public void setDealerId(String dealerId) {
        this.dealerId = dealerId;
    }

    public String getLastFollowup() {
        return lastFollowup;
    }

    public void setLastFollowup(String lastFollowup) {
        this.lastFollowup = lastFollowup;
    }

    public String getCustMobNo() {
        return custMobNo;
    }

    public void setCustMobNo(String custMobNo) {
        this.custMobNo = custMobNo;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getModCat() {
        return modCat;
    }

    public void setModCat(String modCat) {
        this.modCat = modCat;
    }

    public String getModName() {
        return modName;
    }

    public void setModName(String modName) {
        this.modName = modName;
    }

    public String getModVariant() {
        return modVariant;
    }

    public void setModVariant(String modVariant) {
        this.modVariant = modVariant;
    }

    public String getModColor() {
        return modColor;
    }

    public void setModColor(String modColor) {
        this.modColor = modColor;
    }

    public String getEnqType() {
        return enqType;
    }

    public void setEnqType(String enqType) {
        this.enqType = enqType;
    }

    public String getEnqSource() {
        return enqSource;
    }

    public void setEnqSource(String enqSource) {
        this.enqSource = enqSource;
    }

    public String getEnqCat() {
        return enqCat;
    }

    public void setEnqCat(String enqCat) {
        this.enqCat = enqCat;
    }

    public String getCustType() {
        return custType;
    }

    public void setCustType(String custType) {
        this.custType = custType;
    }

    public String getCustCat() {
        return custCat;
    }

    public void setCustCat(String custCat) {
        this.custCat = custCat;
    }

    public String getPurchType() {
        return purchType;
    }

    public void setPurchType(String purchType) {
        this.purchType = purchType;
    }

    public Date getExpDtOfPurch() {
        return expDtOfPurch;
    }

    public void setExpDtOfPurch(Date expDtOfPurch) {
        this.expDtOfPurch = expDtOfPurch;
    }

    public String getCustVisitRemark() {
        return custVisitRemark;
    }

    public void setCustVisitRemark(String custVisitRemark) {
        this.custVisitRemark = custVisitRemark;
    }

    public String getCustExistMake() {
        return custExistMake;
    }

    public void setCustExistMake(String custExistMake) {
        this.custExistMake = custExistMake;
    }

    public String getCustExistModel() {
        return custExistModel;
    }

    public void setCustExistModel(String custExistModel) {
        this.custExistModel = custExistModel;
    }

    /**
     * Returns the stored list itself, or null if none was set; it is neither copied nor replaced
     * with an empty list.
     */
    public List<Remark> getFollowups() {
        return followups;
    }

    public void setFollowups(List<Remark> followups) {
        this.followups = followups;
    }

    public String getRetailInvNo() {
        return retailInvNo;
    }

    public void setRetailInvNo(String retailInvNo) {
        this.retailInvNo = retailInvNo;
    }

    public String getClsReason() {
        return clsReason;
    }

    public void setClsReason(String clsReason) {
        this.clsReason = clsReason;
    }

    public String getClsRemark() {
        return clsRemark;
    }

    public void setClsRemark(String clsRemark) {
        this.clsRemark = clsRemark;
    }

    public String getMakeLostTo() {
        return makeLostTo;
    }

    public void setMakeLostTo(String makeLostTo) {
        this.makeLostTo = makeLostTo;
    }

    public String getModelLostTo() {
        return modelLostTo;
    }

    public void setModelLostTo(String modelLostTo) {
        this.modelLostTo = modelLostTo;
    }

    public String getExchMake() {
        return exchMake;
    }

    public void setExchMake(String exchMake) {
        this.exchMake = exchMake;
    }

    public String getExchModel() {
        return exchModel;
    }

    public void setExchModel(String exchModel) {
        this.exchModel = exchModel;
    }

    public String getExchMfgYear() {
        return exchMfgYear;
    }

    public void setExchMfgYear(String exchMfgYear) {
        this.exchMfgYear = exchMfgYear;
    }

    public String getExchMileage() {
        return exchMileage;
    }

    public void setExchMileage(String exchMileage) {
        this.exchMileage = exchMileage;
    }

    public String getExchPriceExp() {
        return exchPriceExp;
    }

    public void setExchPriceExp(String exchPriceExp) {
        this.exchPriceExp = exchPriceExp;
    }

    public String getExchPriceOff() {
        return exchPriceOff;
    }

    public void setExchPriceOff(String exchPriceOff) {
        this.exchPriceOff = exchPriceOff;
    }

    /**
     * The is prefix is read by the mapper as the property smsConsent, which keeps the stored name
     * equal to the field name.
     */
    public boolean isSmsConsent() {
        return smsConsent;
    }

    public void setSmsConsent(boolean smsConsent) {
        this.smsConsent = smsConsent;
    }

    public String getCustEmail() {
        return custEmail;
    }

    public void setCustEmail(String custEmail) {
        this.custEmail = custEmail;
    }

    public boolean isEmailConsent() {
        return emailConsent;
    }

    public void setEmailConsent(boolean emailConsent) {
        this.emailConsent = emailConsent;
    }

    public boolean isCallConsent() {
        return callConsent;
    }

    public void setCallConsent(boolean callConsent) {
        this.callConsent = callConsent;
    }

    public String getFinCompany() {
        return finCompany;
    }

    public void setFinCompany(String finCompany) {
        this.finCompany = finCompany;
    }

    public String getDp() {
        return dp;
    }

    public void setDp(String dp) {
        this.dp = dp;
    }

    public String getInterest() {
        return interest;
    }

    public void setInterest(String interest) {
        this.interest = interest;
    }

    public String getEmiDuration() {
        return emiDuration;
    }

    public void setEmiDuration(String emiDuration) {
        this.emiDuration = emiDuration;
    }

    public String getEmi() {
        return emi;
    }

    public void setEmi(String emi) {
        this.emi = emi;
    }

    public String getAnalysisRemark() {
        return analysisRemark;
    }

    public void setAnalysisRemark(String analysisRemark) {
        this.analysisRemark = analysisRemark;
    }

    public String getActionItem() {
        return actionItem;
    }

    public void setActionItem(String actionItem) {
        this.actionItem = actionItem;
    }

    public String getActionItemDtl() {
        return actionItemDtl;
    }

    public void setActionItemDtl(String actionItemDtl) {
        this.actionItemDtl = actionItemDtl;
    }

    public Date getAnalysisDoneDate() {
        return analysisDoneDate;
    }

    public void setAnalysisDoneDate(Date analysisDoneDate) {
        this.analysisDoneDate = analysisDoneDate;
    }

    public String getAnalysisDoneBy() {
        return analysisDoneBy;
    }

    public void setAnalysisDoneBy(String analysisDoneBy) {
        this.analysisDoneBy = analysisDoneBy;
    }

    public boolean isCsiCallingDone() {
        return csiCallingDone;
    }

    public void setCsiCallingDone(boolean csiCallingDone) {
        this.csiCallingDone = csiCallingDone;
    }
}
