package com.payu.india.Model.validateOffer;

import android.os.Parcel;
import android.os.Parcelable;

/** Stand-in for PayU's offer validation result. */
public class ValidateOfferDetails implements Parcelable {
    public String offerKey, status, discount;

    public ValidateOfferDetails() {
    }

    public static final Creator<ValidateOfferDetails> CREATOR = new Creator<ValidateOfferDetails>() {
        @Override
        public ValidateOfferDetails createFromParcel(Parcel in) {
            ValidateOfferDetails value = new ValidateOfferDetails();
            value.offerKey = in.readString();
            value.status = in.readString();
            value.discount = in.readString();
            return value;
        }

        @Override
        public ValidateOfferDetails[] newArray(int size) { return new ValidateOfferDetails[size]; }
    };

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(offerKey);
        dest.writeString(status);
        dest.writeString(discount);
    }
}
