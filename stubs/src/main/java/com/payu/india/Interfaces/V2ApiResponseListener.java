package com.payu.india.Interfaces;

import com.payu.india.Model.ApiResponse;

import org.json.JSONObject;

/** Stand-in for PayU's listener of v2 API responses. */
public interface V2ApiResponseListener {
    void onV2ApiResponse(ApiResponse<JSONObject> response);
}
