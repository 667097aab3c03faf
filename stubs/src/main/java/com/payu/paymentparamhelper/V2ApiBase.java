package com.payu.paymentparamhelper;

/** Stand-in for the base of PayU's v2 API requests; the requests here only extend it. */
public abstract class V2ApiBase {
}
