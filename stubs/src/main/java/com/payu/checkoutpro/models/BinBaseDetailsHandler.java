package com.payu.checkoutpro.models;

import com.payu.india.Model.ApiResponse;
import com.payu.india.Model.binBaseDetails.BinBaseDetailsResponse;

/** Stand-in for PayU CheckoutPro's receiver of card BIN details. */
public interface BinBaseDetailsHandler {
    void onBinBaseDetailsResponse(ApiResponse<BinBaseDetailsResponse> response);
}
