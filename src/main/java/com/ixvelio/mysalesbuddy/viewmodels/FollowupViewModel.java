/*
 * Fetches one user's follow-ups at a dealer over a date range from an EnquiryRepository and
 * returns the repository's LiveData.
 */
package com.ixvelio.mysalesbuddy.viewmodels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.ixvelio.mysalesbuddy.models.Followup;
import com.ixvelio.mysalesbuddy.repositories.EnquiryRepository;

import java.util.Date;
import java.util.List;

public class FollowupViewModel extends ViewModel {

    private EnquiryRepository enquiryRepository = new EnquiryRepository();
    private MutableLiveData<List<Followup>> followupsLiveData;

    public FollowupViewModel() {

    }

    public LiveData<List<Followup>> getDateWiseFollowupsByUser(String dealerId, String userId, Date fromDate, Date toDate) {
        // Replaces the stored reference on every call, so the field keeps only the latest date
        // range's result.
        followupsLiveData = enquiryRepository.getDateWiseFollowupsByUser(dealerId, userId, fromDate, toDate);
        return followupsLiveData;
    }
}
