package com.payu.base.models;

/** Stand-in for PayU CheckoutPro's payment states: the ones these parts name. */
public enum PaymentState { Default, INTENT, VPAEligibility, MCP, MobileEligibility, VpaOrPhone }
