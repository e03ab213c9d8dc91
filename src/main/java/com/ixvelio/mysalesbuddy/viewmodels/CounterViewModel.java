package com.ixvelio.mysalesbuddy.viewmodels;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.ixvelio.mysalesbuddy.models.Counter;
import com.ixvelio.mysalesbuddy.repositories.CountRepository;

import java.util.List;

/**
 * Each load call replaces the held LiveData with the one the repository returns. An observer
 * attached to an earlier result does not see later queries.
 */
public class CounterViewModel extends AndroidViewModel {

    private CountRepository counterRepository = new CountRepository();
    private LiveData<Counter> counterLiveData;
    private LiveData<List<Counter>> countersLiveData;

    /**
     * This needs the Application-aware ViewModel factory, because there is no no-argument
     * constructor.
     */
    public CounterViewModel(@NonNull Application application) {
        super(application);
    }

    public LiveData<Counter> loadYTDData(String userId) {
        counterLiveData = counterRepository.getYTDData(userId);
        return counterLiveData;
    }

    public LiveData<Counter> loadMTDData(String userId) {
        counterLiveData = counterRepository.getMTDData(userId);
        return counterLiveData;
    }

    /**
     * This overload narrows the user's year-to-date figures to one dealer. The one-argument form
     * passes only the user.
     */
    public LiveData<Counter> loadYTDData(String userId, String dealerId) {
        counterLiveData = counterRepository.getYTDData(userId, dealerId);
        return counterLiveData;
    }

    public LiveData<Counter> loadMTDData(String userId, String dealerId) {
        counterLiveData = counterRepository.getMTDData(userId, dealerId);
        return counterLiveData;
    }

    /**
     * This and the dealer aggregate share countersLiveData, so the field holds whichever list was
     * requested last.
     */
    public LiveData<List<Counter>> getUserAggregateData(String dealerId, String aggregationType, String range, String value) {
        countersLiveData = counterRepository.getUserAggregateData(dealerId, aggregationType, range, value);
        return countersLiveData;
    }

    public LiveData<List<Counter>> getDealerAggregateData(String dealerId, String aggregateType) {
        countersLiveData = counterRepository.getDealerAggregateData(dealerId, aggregateType);
        return countersLiveData;
    }
}
