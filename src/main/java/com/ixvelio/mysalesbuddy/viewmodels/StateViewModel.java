/*
 * Looks up one state by its code through a StateRepository and returns the LiveData that
 * repository supplies.
 */
package com.ixvelio.mysalesbuddy.viewmodels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.ixvelio.mysalesbuddy.models.State;
import com.ixvelio.mysalesbuddy.repositories.StateRepository;

public class StateViewModel extends ViewModel {

    private MutableLiveData<State> stateModelData = new MutableLiveData<>();
    private StateRepository stateRepository = new StateRepository();


    public LiveData<State> getState(String stateCode) {
        // Overwrites the initial empty holder, and a second call with another code replaces it
        // again.
        stateModelData = stateRepository.getState(stateCode);
        return stateModelData;
    }
}
