package com.payu.payuanalytics.analytics.model;

/** Stand-in for PayU's event analytics. */
public class PayUAnalytics extends BaseAnalytics {
}
