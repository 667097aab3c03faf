package com.payu.base.models;

/** Stand-in for PayU CheckoutPro's payment types: the ones these parts name. */
public enum PaymentType { CARD, NB, WALLET, SODEXO, UPI, UPI_INTENT, EMI, BNPL, CLOSED_LOOP_WALLET }
