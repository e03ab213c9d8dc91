/*
 * Supplies MaterialDatePicker with a validator holding one lower bound that survives parceling,
 * which CalendarConstraints needs of every DateValidator.
 */
package com.ixvelio.mysalesbuddy.Utils;

import android.os.Parcel;

import com.google.android.material.datepicker.CalendarConstraints;

/**
 * Lets the date picker offer only dates on or after the given time (epoch milliseconds).
 */
public class MyStartDateValidator implements CalendarConstraints.DateValidator {
    private final long minDate;

    public MyStartDateValidator(long minDate) {
        this.minDate = minDate;
    }

    protected MyStartDateValidator(Parcel in) {
        minDate = in.readLong();
    }

    public static final Creator<MyStartDateValidator> CREATOR = new Creator<MyStartDateValidator>() {
        @Override
        public MyStartDateValidator createFromParcel(Parcel in) {
            return new MyStartDateValidator(in);
        }

        @Override
        public MyStartDateValidator[] newArray(int size) {
            return new MyStartDateValidator[size];
        }
    };

    @Override
    public boolean isValid(long date) {
        // Inclusive: a date exactly equal to minDate is still offered, while one millisecond
        // earlier is not.
        return date >= minDate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the single long that the Parcel constructor reads back, so the bound survives
        // when the picker saves and restores its state.
        dest.writeLong(minDate);
    }
}
