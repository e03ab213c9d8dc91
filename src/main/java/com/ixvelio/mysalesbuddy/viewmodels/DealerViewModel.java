/*
 * Serves dealer lookups to the UI by forwarding each request to one DealerRepository and returning
 * the LiveData it gives back. The three single-dealer lookups, by mobile and pin, by make and
 * code, or by id, share dealerLiveData. The network listing uses dealersListLiveData. Each field
 * refers only to the latest result of its kind.
 */
package com.ixvelio.mysalesbuddy.viewmodels;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.ixvelio.mysalesbuddy.models.Dealer;
import com.ixvelio.mysalesbuddy.repositories.DealerRepository;

import java.util.List;

public class DealerViewModel extends AndroidViewModel {

    private DealerRepository dealerRepository = new DealerRepository();
    private LiveData<Dealer> dealerLiveData;
    private LiveData<List<Dealer>> dealersListLiveData;

    public DealerViewModel(@NonNull Application application) {
        super(application);
    }


    public LiveData<Dealer> loadDealerByMobileandPin(String mobileNumber, String pin) {
        dealerLiveData = dealerRepository.getDealerByMobileandPin(mobileNumber, pin);
        return dealerLiveData;
    }

    public LiveData<Dealer> loadDealerByMakeAndCode(String make, String dealerCode) {
        dealerLiveData = dealerRepository.getDealerByMakeAndCode(make, dealerCode);
        return dealerLiveData;
    }

    public LiveData<Dealer> loadDealerById(String dealerId) {
        dealerLiveData = dealerRepository.getDealerById(dealerId);
        return dealerLiveData;
    }

    /**
     * Returns the dealers under the given parent code; callers should keep the returned LiveData,
     * because a later call replaces the field.
     */
    public LiveData<List<Dealer>> loadAllNetworkDealer(String parentCode) {
        dealersListLiveData = dealerRepository.getAllNetworkDealers(parentCode);
        return dealersListLiveData;
    }
}
