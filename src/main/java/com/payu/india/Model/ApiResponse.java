/*
 * Parcelable wrapper for a response code, the request's PostData and any Parcelable payload.
 * writeToParcel writes the payload's class name, then PostData, the payload and the code, and
 * CREATOR reads them in the same order.
 */
package com.payu.india.Model;

import android.os.Parcel;
import android.os.Parcelable;

public class ApiResponse<T> implements Parcelable  {

    public Object payload;
    public int responseCode;
    public PostData postData;


    public static final Parcelable.Creator<ApiResponse> CREATOR = new Parcelable.Creator() {
        @Override
        public Object createFromParcel(Parcel in) {
            try {


                // The class name written first supplies the payload's class loader. An unknown
                // name or any other read failure makes this return null instead of throwing.
                Class tClass = Class.forName(in.readString());

                ApiResponse<?> apiResponse = new ApiResponse<>();

                PostData postData = in.readParcelable(PostData.class.getClassLoader());
                apiResponse.postData = postData;

                Object value = in.readParcelable(tClass.getClassLoader());
                apiResponse.payload = value;

                apiResponse.responseCode = in.readInt();

                return apiResponse;

            } catch (Exception e) {
                return null;
            }
        }

        @Override
        public Object[] newArray(int size) {
            return new ApiResponse<?>[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(payload.getClass().getName());


        parcel.writeParcelable(postData, i);
        // payload is typed as Object, so it must implement Parcelable or this cast throws.
        parcel.writeParcelable((Parcelable) payload, i);
        parcel.writeInt(responseCode);

    }
}
