package com.payu.olamoney.utils;

/** Stand-in for PayU's Ola Money payment parameters. */
public class PayUOlaMoneyParams {
    private String amount, firstName, lastName, txnId, mobile, email, hash, merchantKey;

    public String getAmount() { return amount; }
    public void setAmount(String amount) { this.amount = amount; }
    public String getFirstName() { return firstName; }
    public void setFirstName(String firstName) { this.firstName = firstName; }
    public String getLastName() { return lastName; }
    public void setLastName(String lastName) { this.lastName = lastName; }
    public String getTxnId() { return txnId; }
    public void setTxnId(String txnId) { this.txnId = txnId; }
    public String getMobile() { return mobile; }
    public void setMobile(String mobile) { this.mobile = mobile; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public String getHash() { return hash; }
    public void setHash(String hash) { this.hash = hash; }
    public String getMerchantKey() { return merchantKey; }
    public void setMerchantKey(String merchantKey) { this.merchantKey = merchantKey; }
}
