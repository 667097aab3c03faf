package com.payu.paymentparamhelper.siparams;

/**
 * Stand-in for PayU's standing-instruction params: si (b), free trial (c), details (d), card type
 * (e), category (f), beneficiary (g).
 */
public class SIParams {
    public String b;
    public boolean c;
    public SIParamsDetails d;
    public String e, f;
    public BeneficiaryDetails g;
}
