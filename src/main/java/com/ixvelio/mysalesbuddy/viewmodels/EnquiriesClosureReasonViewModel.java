/*
 * Supplies the enquiry closure reasons for a make by asking a repository created with the view
 * model and returning its LiveData.
 */
package com.ixvelio.mysalesbuddy.viewmodels;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.ixvelio.mysalesbuddy.models.EnquiriesClosureReason;
import com.ixvelio.mysalesbuddy.repositories.EnquiriesClosureReasonRepository;

import java.util.List;

/**
 * This only forwards to the repository; the make is passed through unchecked.
 */
public class EnquiriesClosureReasonViewModel extends AndroidViewModel {

    private EnquiriesClosureReasonRepository enquiriesClosureReasonRepository = new EnquiriesClosureReasonRepository();
    private LiveData<List<EnquiriesClosureReason>> enquiriesClosureReasonLiveData;

    public EnquiriesClosureReasonViewModel(@NonNull Application application) {
        super(application);
    }

    public LiveData<List<EnquiriesClosureReason>> getEnquiryClosureReasons(String make) {
        // Each call replaces the stored reference, so the field holds only the result for the
        // latest make requested.
        enquiriesClosureReasonLiveData = enquiriesClosureReasonRepository.getEnquiryClosureReasons(make);
        return enquiriesClosureReasonLiveData;
    }
}
