package com.payu.checkoutpro.models;

import com.payu.india.Interfaces.V2ApiResponseListener;

/** Stand-in for PayU CheckoutPro's v2 API response handler: the listener an ApiTask takes. */
public abstract class ApiResponseHandler implements V2ApiResponseListener {
}
