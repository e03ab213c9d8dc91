package com.ixvelio.mysalesbuddy.models;

import com.google.firebase.firestore.DocumentId;
import com.google.firebase.firestore.IgnoreExtraProperties;

/**
 * An enquiry count of "enquiries_agg". The id names the counter, for example
 * D_<dealerId>_<yyyy>, U_<userId>_<yyyyMM> or U_<userId>_Open.
 */
@IgnoreExtraProperties
public class Counter {
    @DocumentId
    private String id;
    private long count;

    // Default constructor for Firestore
    public Counter() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getCount() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }
}
