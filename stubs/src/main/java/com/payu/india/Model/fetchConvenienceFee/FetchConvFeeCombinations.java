package com.payu.india.Model.fetchConvenienceFee;

import android.os.Parcel;
import android.os.Parcelable;

/** Stand-in for PayU's convenience fee of a payment mode. */
public class FetchConvFeeCombinations implements Parcelable {
    public String paymentMode, convenienceFee;

    public FetchConvFeeCombinations() {
    }

    public static final Creator<FetchConvFeeCombinations> CREATOR = new Creator<FetchConvFeeCombinations>() {
        @Override
        public FetchConvFeeCombinations createFromParcel(Parcel in) {
            FetchConvFeeCombinations value = new FetchConvFeeCombinations();
            value.paymentMode = in.readString();
            value.convenienceFee = in.readString();
            return value;
        }

        @Override
        public FetchConvFeeCombinations[] newArray(int size) { return new FetchConvFeeCombinations[size]; }
    };

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(paymentMode);
        dest.writeString(convenienceFee);
    }
}
