package com.payu.checkoutpro.models;

import com.payu.india.Model.ApiResponse;
import com.payu.india.Model.fetchConvenienceFee.FetchConvFeeResponse;

/** Stand-in for PayU CheckoutPro's receiver of convenience fees. */
public interface FetchConvFeeHandler {
    void onFetchConvFeeResponse(ApiResponse<FetchConvFeeResponse> response);
}
