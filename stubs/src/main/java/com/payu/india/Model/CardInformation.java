package com.payu.india.Model;

import android.os.Parcel;
import android.os.Parcelable;

/** Stand-in for PayU's card information of a BIN. */
public class CardInformation implements Parcelable {
    public String cardType, issuingBank, cardCategory;

    public CardInformation() {
    }

    public static final Creator<CardInformation> CREATOR = new Creator<CardInformation>() {
        @Override
        public CardInformation createFromParcel(Parcel in) {
            CardInformation value = new CardInformation();
            value.cardType = in.readString();
            value.issuingBank = in.readString();
            value.cardCategory = in.readString();
            return value;
        }

        @Override
        public CardInformation[] newArray(int size) { return new CardInformation[size]; }
    };

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cardType);
        dest.writeString(issuingBank);
        dest.writeString(cardCategory);
    }
}
