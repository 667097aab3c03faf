package com.payu.india.Model;

import android.os.Parcel;
import android.os.Parcelable;

/** Stand-in for PayU's PostData: a code, a status and a result text. */
public class PostData implements Parcelable {
    private int code;
    private String status;
    private String result;

    public PostData(int code) {
        this.code = code;
    }

    public void setCode(int code) { this.code = code; }
    public int getCode() { return code; }
    public void setStatus(String status) { this.status = status; }
    public String getStatus() { return status; }
    public void setResult(String result) { this.result = result; }
    public String getResult() { return result; }

    public static final Creator<PostData> CREATOR = new Creator<PostData>() {
        @Override
        public PostData createFromParcel(Parcel in) {
            PostData postData = new PostData(in.readInt());
            postData.status = in.readString();
            postData.result = in.readString();
            return postData;
        }

        @Override
        public PostData[] newArray(int size) { return new PostData[size]; }
    };

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeString(status);
        dest.writeString(result);
    }
}
