package com.payu.base.models;

/** Stand-in for PayU CheckoutPro's wallet MPIN actions. */
public enum MPinAction { SET_MPIN, RESET_MPIN }
