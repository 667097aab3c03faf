/*
 * Parcelable holder of a user's name, email and phone, written as three strings and read back in
 * the same order; Parcel strings may be null, so null fields survive the round trip.
 */
package com.payu.india.Model;

import android.os.Parcel;
import android.os.Parcelable;

public class PayUUserDetails implements Parcelable {
    public String userName;
    public String email;
    public String phone;

    public static final Parcelable.Creator<PayUUserDetails> CREATOR = new Parcelable.Creator() {
        @Override
        public PayUUserDetails createFromParcel(Parcel in) {
            PayUUserDetails userDetails = new PayUUserDetails();
            userDetails.userName = in.readString();
            userDetails.email = in.readString();
            userDetails.phone = in.readString();
            return userDetails;
        }

        @Override
        public Object[] newArray(int size) {
            return new PayUUserDetails[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The order must match createFromParcel (name, email, phone); changing one side alone
        // would shift the values into the wrong fields.
        parcel.writeString(userName);
        parcel.writeString(email);
        parcel.writeString(phone);
    }
}
