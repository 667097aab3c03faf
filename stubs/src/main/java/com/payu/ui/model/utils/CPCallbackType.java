package com.payu.ui.model.utils;

/** Stand-in for PayU CheckoutPro's callback kinds that go to its analytics. */
public enum CPCallbackType { Cancel }
