package com.payu.payuanalytics.analytics.model;

/** Stand-in for PayU's device analytics. */
public class PayUDeviceAnalytics extends BaseAnalytics {
}
