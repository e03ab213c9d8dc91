/*
 * Loads enquiry lists for the UI, filtered by follow-up date, by creation date or by customer, and
 * the follow-ups of lost enquiries for leakage analysis, all through one EnquiryRepository. The
 * enquiry queries share enquiriesLiveData, and the leakage query uses followupLiveData. Both
 * fields are assigned from repository results, so each points only at the latest result, and
 * callers should keep the object they are given.
 */
package com.ixvelio.mysalesbuddy.viewmodels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.ixvelio.mysalesbuddy.models.Enquiry;
import com.ixvelio.mysalesbuddy.models.Followup;
import com.ixvelio.mysalesbuddy.repositories.EnquiryRepository;

import java.util.Date;
import java.util.List;

public class EnquiryViewModel extends ViewModel {


    /**
     * Created eagerly and shared by all four queries; the constructor does nothing else.
     */
    private EnquiryRepository enquiryRepository = new EnquiryRepository();
    private MutableLiveData<List<Enquiry>> enquiriesLiveData;
    private MutableLiveData<List<Followup>> followupLiveData;


    public EnquiryViewModel() {

    }

    /**
     * This filters by next follow-up date; the next method filters by creation date instead.
     * Both overwrite enquiriesLiveData.
     */
    public LiveData<List<Enquiry>> loadEnquiry(String dealerId, String modName, String assignedTo, Date nextFollowupDate, Date nextFollowupDateFrom, Date nextFollowupDateTo, String status) {
        enquiriesLiveData = enquiryRepository.getEnquiries(dealerId, modName, assignedTo, nextFollowupDate, nextFollowupDateFrom, nextFollowupDateTo, status);
        return enquiriesLiveData;
    }

    /**
     * Takes the same argument order as the follow-up date version, with created dates in place of
     * follow-up dates.
     */
    public LiveData<List<Enquiry>> loadEnquiryByCreatedDate(String dealerId, String modName, String assignedTo, Date createdDt, Date createdDtFrom, Date createdDtTo, String status) {
        enquiriesLiveData = enquiryRepository.getEnquiriesByCreatedDate(dealerId, modName, assignedTo, createdDt, createdDtFrom, createdDtTo, status);
        return enquiriesLiveData;
    }

    /**
     * The customer-id overload yields the customer's enquiries.
     */
    public LiveData<List<Enquiry>> loadEnquiry(String customerId) {
        enquiriesLiveData = enquiryRepository.getEnquiries(customerId);
        return enquiriesLiveData;
    }

    /**
     * Returns follow-up records rather than enquiries, taken from the repository's lost-enquiry
     * query for one dealer, creator and date range.
     */
    public LiveData<List<Followup>> loadEnquiryLeakageAnalysis(String dealerId, String createdBy, Date fromDate, Date toDate) {
        followupLiveData = enquiryRepository.getLostEnquiries(dealerId, createdBy, fromDate, toDate);
        return followupLiveData;
    }
}
