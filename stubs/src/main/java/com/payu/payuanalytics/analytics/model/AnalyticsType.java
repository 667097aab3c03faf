package com.payu.payuanalytics.analytics.model;

/** Stand-in for PayU's analytics kinds. */
public enum AnalyticsType { PAYU_ANALYTICS, PAYU_DEVICE_ANALYTICS }
