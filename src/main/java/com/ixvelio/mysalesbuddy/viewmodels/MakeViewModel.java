/*
 * Offers the makes and models list returned by MakeRepository's get2WMakesAndModels.
 */
package com.ixvelio.mysalesbuddy.viewmodels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.ixvelio.mysalesbuddy.models.Make;
import com.ixvelio.mysalesbuddy.repositories.MakeRepository;

import java.util.List;

public class MakeViewModel extends ViewModel {

    private MutableLiveData<List<Make>> makeModelData = new MutableLiveData<>();
    private MakeRepository makeRepository = new MakeRepository();


    public LiveData<List<Make>> get2WMakesAndModels() {
        // Replaces the empty holder made at construction with the repository's, so observers must
        // use the returned object, not one captured earlier.
        makeModelData = makeRepository.get2WMakesAndModels();
        return makeModelData;
    }
}
