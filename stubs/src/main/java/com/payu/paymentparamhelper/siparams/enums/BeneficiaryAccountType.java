package com.payu.paymentparamhelper.siparams.enums;

/** Stand-in for PayU's enum of the same name. */
public enum BeneficiaryAccountType { SAVINGS, CURRENT }
