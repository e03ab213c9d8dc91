/*
 * Looks up customers through a CustomerRepository that reports back through the callback interface
 * this class implements, rather than by returning LiveData. The query methods start a lookup and
 * return the shared customersModelData holder at once. Results arrive later through
 * customersModelDataAdded, which pushes them into that holder. Both query methods return the same
 * holder, so an observer sees whichever lookup reported last.
 */
package com.ixvelio.mysalesbuddy.viewmodels;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.ixvelio.mysalesbuddy.models.Customer;
import com.ixvelio.mysalesbuddy.repositories.CustomerRepository;

import java.util.List;

public class CustomerViewModel extends ViewModel implements CustomerRepository.OnCustomerRepositoryTaskComplete {

    private static final String KEY = "customer";
    private final String TAG = "CustomerViewModel";

    private CustomerRepository customerRepository;
    private MutableLiveData<List<Customer>> customersModelData;
    private MutableLiveData<Customer> customerModelData;

    public CustomerViewModel() {
        customersModelData = new MutableLiveData<>();
        customerModelData = new MutableLiveData<>();
        // The holders are created before the repository receives this as its callback, so any
        // callback finds them non-null.
        customerRepository = new CustomerRepository(this);
    }


    /**
     * Returns before the lookup completes; the list appears once the repository calls
     * customersModelDataAdded.
     */
    public LiveData<List<Customer>> getCustomersModelData(String mobileNo, String dealerCode, String make) {
        customerRepository.getCustomer(mobileNo, dealerCode, make);
        return customersModelData;
    }

    public LiveData<List<Customer>> getCustomerByMobileAndDealer(String mobile, String dealerId) {
        customerRepository.getCustomerByMobileAndDealer(mobile, dealerId);
        return customersModelData;
    }

    @Override
    public void customersModelDataAdded(List<Customer> customersModelData) {
        // Under LiveData's rules setValue must run on the main thread, so a callback from another
        // thread would throw here.
        this.customersModelData.setValue(customersModelData);
    }

    @Override
    public void customerModelDataAdded(Customer customer) {
        // Stores a single customer in its own holder, separate from the list returned by the query
        // methods.
        this.customerModelData.setValue(customer);

    }


    @Override
    public void onError(Exception e) {
        // Log rejects a null message, and many exceptions carry none
        Log.e(TAG, String.valueOf(e.getMessage()));
    }

    @Override
    public void onSuccess(String data) {
        // Success messages are only logged at verbose level, and no holder changes.
        Log.v(TAG, data);
    }
}
