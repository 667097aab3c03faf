/*
 * Holds a payment-mode tile's fields behind plain getters and setters with no checks; the
 * no-argument constructor leaves type null and every flag false.
 */
package com.payu.base.models;

import java.util.ArrayList;

/** Stand-in for PayU CheckoutPro's payment mode tile: its type, name, options, offer and bank-down flags. */
public class PaymentMode {
    private PaymentType type;
    private String name;
    private String l1OptionSubText;
    private ArrayList<PaymentOption> optionDetail;
    private boolean offerValid;
    private boolean bankDown;
    private boolean isGlobalVaultPaymentMode;
    private boolean isUnlockOptionsTile;

    public PaymentMode() {
    }

    public PaymentMode(PaymentType type) {
        this.type = type;
    }

    public PaymentType getType() { return type; }
    public void setType(PaymentType type) { this.type = type; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getL1OptionSubText() { return l1OptionSubText; }
    public void setL1OptionSubText(String text) { this.l1OptionSubText = text; }
    public ArrayList<PaymentOption> getOptionDetail() { return optionDetail; }
    public void setOptionDetail(ArrayList<PaymentOption> optionDetail) { this.optionDetail = optionDetail; }
    public boolean getOfferValid() { return offerValid; }
    public void setOfferValid(boolean offerValid) { this.offerValid = offerValid; }
    public boolean isBankDown() { return bankDown; }
    public void setBankDown(boolean bankDown) { this.bankDown = bankDown; }
    public boolean isGlobalVaultPaymentMode() { return isGlobalVaultPaymentMode; }
    public void setGlobalVaultPaymentMode(boolean value) { this.isGlobalVaultPaymentMode = value; }
    public boolean isUnlockOptionsTile() { return isUnlockOptionsTile; }
    public void setUnlockOptionsTile(boolean value) { this.isUnlockOptionsTile = value; }
}
