/*
 * Parcelable that carries only a PostData, written as one nested Parcelable.
 */
package com.payu.india.Model;

import android.os.Parcel;
import android.os.Parcelable;

public class V2ApiResponse  implements Parcelable {


    public PostData postData;



    public static final Parcelable.Creator<V2ApiResponse> CREATOR = new Parcelable.Creator() {
        @Override
        public V2ApiResponse createFromParcel(Parcel in) {
            V2ApiResponse v2ApiResponse = new V2ApiResponse();
            // PostData's class loader is needed to rebuild the nested object; a null written by
            // writeParcelable reads back as null.
            v2ApiResponse.postData = in.readParcelable(PostData.class.getClassLoader());
            return v2ApiResponse;

        }

        @Override
        public Object[] newArray(int size) {
            return new V2ApiResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeParcelable(this.postData,i);
    }
}
