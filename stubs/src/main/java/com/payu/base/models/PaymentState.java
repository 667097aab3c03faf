package com.payu.base.models;

/** Stand-in for PayU CheckoutPro's UPI payment states. */
public enum PaymentState { Default, INTENT, VPAEligibility, MCP }
