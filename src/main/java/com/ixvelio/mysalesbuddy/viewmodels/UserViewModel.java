/*
 * Serves user lookups to the UI by forwarding to one UserRepository: a single user by dealer and
 * mobile or by mobile and pin, and the list of a dealer's users. Single-user lookups share
 * userLiveData and the list uses userListLiveData, each holding only the latest repository result.
 */
package com.ixvelio.mysalesbuddy.viewmodels;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.ixvelio.mysalesbuddy.models.User;
import com.ixvelio.mysalesbuddy.repositories.UserRepository;

import java.util.List;

public class UserViewModel extends AndroidViewModel {

    private UserRepository userRepository = new UserRepository();
    private MutableLiveData<User> userLiveData;
    private MutableLiveData<List<User>> userListLiveData;


    public UserViewModel(@NonNull Application application) {
        super(application);
    }


    public LiveData<User> loadUserByDealerAndMobile(String dealerId, String mobile) {
        userLiveData = userRepository.getUserByDealerAndMobile(dealerId, mobile);
        return userLiveData;
    }

    /**
     * Gives the same result type as the dealer-and-mobile lookup, but matches on mobile and pin
     * with no dealer.
     */
    public LiveData<User> loadUserByMobileandPin(String mobile, String pin) {
        userLiveData = userRepository.getUserByMobileAndPin(mobile, pin);
        return userLiveData;
    }

    public LiveData<List<User>> loadUserListByDealer(String dealerId) {
        // Each call replaces the list field, so callers should observe the returned object for
        // their dealer.
        userListLiveData = userRepository.getUserListByDealer(dealerId);
        return userListLiveData;
    }
}
