/*
 * Parcelable holder of two flags, isAvailable and isActive, each written and read as one byte in
 * that order.
 */
package com.payu.india.Model.Olw;

import android.os.Parcel;
import android.os.Parcelable;

public class OlwSDKInfo implements Parcelable {
    public boolean isAvailable;
    public boolean isActive;

    public static final Parcelable.Creator<OlwSDKInfo> CREATOR = new Parcelable.Creator() {
        @Override
        public OlwSDKInfo createFromParcel(Parcel in) {
            OlwSDKInfo olwSdkInfo = new OlwSDKInfo();
            olwSdkInfo.isAvailable =  in.readByte() != 0;
            olwSdkInfo.isActive =  in.readByte() != 0;

            return  olwSdkInfo;
        }

        @Override
        public Object[] newArray(int size) {
            return new OlwSDKInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Each flag becomes byte 1 or 0, and the reader treats any nonzero byte as true, so both
        // methods must keep the same field order.
        parcel.writeByte((byte) (this.isAvailable ? 1 : 0 ));
        parcel.writeByte((byte) (this.isActive ? 1 : 0 ));
    }
}
