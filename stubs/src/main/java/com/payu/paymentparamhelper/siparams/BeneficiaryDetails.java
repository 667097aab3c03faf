package com.payu.paymentparamhelper.siparams;

import com.payu.paymentparamhelper.siparams.enums.BeneficiaryAccountType;

/** Stand-in for PayU's mandate beneficiary: name (a), account number (b), IFSC (c), type (e). */
public class BeneficiaryDetails {
    public String a, b, c;
    public BeneficiaryAccountType e;
}
