package com.ixvelio.mysalesbuddy.viewmodels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.ixvelio.mysalesbuddy.models.Enquiry;
import com.ixvelio.mysalesbuddy.models.Followup;
import com.ixvelio.mysalesbuddy.repositories.EnquiryRepository;

import java.util.Date;
import java.util.List;

/**
 * Holds one repository for its lifetime. Enquiry and lost-enquiry queries keep separate LiveData
 * fields.
 */
public class EnquiryViewModel extends ViewModel {


    private EnquiryRepository enquiryRepository = new EnquiryRepository();
    private MutableLiveData<List<Enquiry>> enquiriesLiveData;
    private MutableLiveData<List<Followup>> followupLiveData;


    public EnquiryViewModel() {

    }

    /**
     * This filters by follow-up date and type; the next method filters by creation date instead.
     * Both overwrite enquiriesLiveData.
     */
    public LiveData<List<Enquiry>> loadEnquiry(String userId, String dealerId, String enquiryType, Date fromDate, Date toDate, Date followupDate, String followupType) {
        enquiriesLiveData = enquiryRepository.getEnquiries(userId, dealerId, enquiryType, fromDate, toDate, followupDate, followupType);
        return enquiriesLiveData;
    }

    public LiveData<List<Enquiry>> loadEnquiryByCreatedDate(String userId, String dealerId, String enquiryType, Date fromDate, Date toDate, Date createdDate, String createdType) {
        enquiriesLiveData = enquiryRepository.getEnquiriesByCreatedDate(userId, dealerId, enquiryType, fromDate, toDate, createdDate, createdType);
        return enquiriesLiveData;
    }

    /**
     * The single-id overload still yields a List, so callers read the enquiry from it.
     */
    public LiveData<List<Enquiry>> loadEnquiry(String enquiryId) {
        enquiriesLiveData = enquiryRepository.getEnquiries(enquiryId);
        return enquiriesLiveData;
    }

    /**
     * Lost-enquiry results are Followup rows, held apart from the enquiry list.
     */
    public LiveData<List<Followup>> loadEnquiryLeakageAnalysis(String userId, String dealerId, Date fromDate, Date toDate) {
        followupLiveData = enquiryRepository.getLostEnquiries(userId, dealerId, fromDate, toDate);
        return followupLiveData;
    }
}
