/*
 * Parcelable result of a card-details lookup: card information, offer validation details and two
 * maps of fee combinations keyed by string codes. writeToParcel writes the two nested objects,
 * then each map as an entry count followed by key and value pairs. CREATOR reads them back in
 * exactly that order, so both methods must change together.
 */
package com.payu.india.Model.binBaseDetails;

import android.os.Parcel;
import android.os.Parcelable;

import com.payu.india.Model.CardInformation;
import com.payu.india.Model.fetchConvenienceFee.FetchConvFeeCombinations;
import com.payu.india.Model.validateOffer.ValidateOfferDetails;

import java.util.HashMap;
import java.util.Map;

public class BinBaseDetailsResponse implements Parcelable {

    public CardInformation cardInformation;
    public HashMap<String, FetchConvFeeCombinations> convFeeCombinations;

    public ValidateOfferDetails validateOfferDetails;

    public HashMap<String, FetchConvFeeCombinations> secondaryConvFeeCombinations;

    public static final Creator<BinBaseDetailsResponse> CREATOR = new Creator() {
        @Override
        public BinBaseDetailsResponse createFromParcel(Parcel in) {
            BinBaseDetailsResponse binBaseDetailsResponse = new BinBaseDetailsResponse();

            binBaseDetailsResponse.cardInformation = in.readParcelable(CardInformation.class.getClassLoader());

            binBaseDetailsResponse.validateOfferDetails = in.readParcelable(ValidateOfferDetails.class.getClassLoader());


            // Count-prefixed layout: a map of two entries arrives as 2, code1, value1, code2,
            // value2. A count of 0 gives an empty map, not null, and the count also sets the
            // HashMap's initial capacity.
            int sizeConvFeeCombination = in.readInt();
            binBaseDetailsResponse.convFeeCombinations = new HashMap<>(sizeConvFeeCombination);
            for (int i = 0; i < sizeConvFeeCombination; i++) {
                String code = in.readString();
                FetchConvFeeCombinations fetchConvFeeCombinations = in.readParcelable(FetchConvFeeCombinations.class.getClassLoader());
                binBaseDetailsResponse.convFeeCombinations.put(code, fetchConvFeeCombinations);
            }

            int sizeSecondaryConvFeeCombination = in.readInt();
            binBaseDetailsResponse.secondaryConvFeeCombinations = new HashMap<>(sizeSecondaryConvFeeCombination);
            for (int i = 0; i < sizeSecondaryConvFeeCombination; i++) {
                String code = in.readString();
                FetchConvFeeCombinations fetchConvFeeCombinations = in.readParcelable(FetchConvFeeCombinations.class.getClassLoader());
                binBaseDetailsResponse.secondaryConvFeeCombinations.put(code, fetchConvFeeCombinations);
            }


            return binBaseDetailsResponse;
        }

        @Override
        public BinBaseDetailsResponse[] newArray(int size) {
            return new BinBaseDetailsResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(cardInformation, flags);
        dest.writeParcelable(validateOfferDetails, flags);

        // Entries follow HashMap iteration order, which does not matter because the reader
        // rebuilds a map. Both maps must be non-null here, since size() is called on each.
        dest.writeInt(convFeeCombinations.size());
        for (Map.Entry<String, FetchConvFeeCombinations> entry : convFeeCombinations.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeParcelable(entry.getValue(), flags);
        }

        dest.writeInt(secondaryConvFeeCombinations.size());
        for (Map.Entry<String, FetchConvFeeCombinations> entry : secondaryConvFeeCombinations.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeParcelable(entry.getValue(), flags);
        }
    }

}
