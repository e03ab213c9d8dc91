/*
 * Exposes sales counter queries to the UI by forwarding each request to one CountRepository and
 * handing back the LiveData it returns. Single-counter loads share counterLiveData and list loads
 * share countersLiveData, so each field refers only to the result of the most recent call of its
 * kind. Callers should observe the returned object rather than rely on the fields. No call needs
 * another to have run first.
 */
package com.ixvelio.mysalesbuddy.viewmodels;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.ixvelio.mysalesbuddy.models.Counter;
import com.ixvelio.mysalesbuddy.repositories.CountRepository;

import java.util.List;

public class CounterViewModel extends AndroidViewModel {

    /**
     * Created with the view model and reused by every load, so all queries go through one
     * repository instance for the view model's lifetime.
     */
    private CountRepository counterRepository = new CountRepository();
    private LiveData<Counter> counterLiveData;
    private LiveData<List<Counter>> countersLiveData;

    public CounterViewModel(@NonNull Application application) {
        super(application);
    }

    public LiveData<Counter> loadYTDData(String dealerId) {
        counterLiveData = counterRepository.getYTDData(dealerId);
        return counterLiveData;
    }

    public LiveData<Counter> loadMTDData(String dealerId) {
        counterLiveData = counterRepository.getMTDData(dealerId);
        return counterLiveData;
    }

    /**
     * This overload reads the user's year-to-date figures. The one-argument form reads the
     * dealer's.
     */
    public LiveData<Counter> loadYTDData(String dealerId, String userId) {
        counterLiveData = counterRepository.getYTDData(dealerId, userId);
        return counterLiveData;
    }

    /**
     * Pairs with the two-argument year-to-date overload, passing the same dealer and user
     * arguments to the month-to-date repository query.
     */
    public LiveData<Counter> loadMTDData(String dealerId, String userId) {
        counterLiveData = counterRepository.getMTDData(dealerId, userId);
        return counterLiveData;
    }

    public LiveData<List<Counter>> getUserAggregateData(String dealerId, String yearReference, String monthReference, String dayReference) {
        countersLiveData = counterRepository.getUserAggregateData(dealerId, yearReference, monthReference, dayReference);
        return countersLiveData;
    }

    /**
     * Takes only year and month references and no dealer, unlike the user aggregate call above,
     * which also narrows by day.
     */
    public LiveData<List<Counter>> getDealerAggregateData(String yearReference, String monthReference) {
        countersLiveData = counterRepository.getDealerAggregateData(yearReference, monthReference);
        return countersLiveData;
    }
}
