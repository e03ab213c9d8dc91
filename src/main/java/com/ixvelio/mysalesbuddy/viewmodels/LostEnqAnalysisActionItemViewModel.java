/*
 * Provides the action items for lost-enquiry analysis, read through the same repository type that
 * serves enquiry closure reasons.
 */
package com.ixvelio.mysalesbuddy.viewmodels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.ixvelio.mysalesbuddy.models.LostEnquiryAnalysisActionItem;
import com.ixvelio.mysalesbuddy.repositories.EnquiriesClosureReasonRepository;

import java.util.List;

public class LostEnqAnalysisActionItemViewModel extends ViewModel {

    private LiveData<List<LostEnquiryAnalysisActionItem>> actionItemMutableLiveData;

    public LostEnqAnalysisActionItemViewModel() {
    }

    /**
     * Set before the constructor body runs, even though it is declared after the constructor,
     * because Java runs field initialisers first.
     */
    private EnquiriesClosureReasonRepository enquiriesClosureReasonRepository = new EnquiriesClosureReasonRepository();

    public LiveData<List<LostEnquiryAnalysisActionItem>> getLostEnqAnalysisActionItems() {
        // Takes no filter, so each call asks the repository for the full list again.
        actionItemMutableLiveData = enquiriesClosureReasonRepository.getLostEnqAnalysisActionItems();
        return actionItemMutableLiveData;
    }
}
