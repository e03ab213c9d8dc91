/*
 * Supplies MaterialDatePicker with a validator holding one upper bound that survives parceling,
 * which CalendarConstraints needs of every DateValidator.
 */
package com.ixvelio.mysalesbuddy.Utils;

import android.os.Parcel;

import com.google.android.material.datepicker.CalendarConstraints;

/**
 * Lets the date picker offer only dates on or before the given time (epoch milliseconds).
 */
public class MyEndDateValidator implements CalendarConstraints.DateValidator {
    private final long maxDate;

    public MyEndDateValidator(long maxDate) {
        this.maxDate = maxDate;
    }

    protected MyEndDateValidator(Parcel in) {
        maxDate = in.readLong();
    }

    public static final Creator<MyEndDateValidator> CREATOR = new Creator<MyEndDateValidator>() {
        @Override
        public MyEndDateValidator createFromParcel(Parcel in) {
            return new MyEndDateValidator(in);
        }

        @Override
        public MyEndDateValidator[] newArray(int size) {
            return new MyEndDateValidator[size];
        }
    };

    @Override
    public boolean isValid(long date) {
        // Inclusive: a date exactly equal to maxDate is still offered, while one millisecond later
        // is not.
        return date <= maxDate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the single long that the Parcel constructor reads back, so the bound survives
        // when the picker saves and restores its state.
        dest.writeLong(maxDate);
    }
}
