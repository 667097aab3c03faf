/*
 * Holds a payment option's bank, charges, fee combinations, type and extra parameters in plain
 * fields with no checks; the two shorter constructors leave the charges, type and fee combinations
 * null.
 */
package com.payu.base.models;

import com.payu.india.Model.fetchConvenienceFee.FetchConvFeeCombinations;

import java.util.ArrayList;
import java.util.Map;

/** Stand-in for PayU CheckoutPro's payment option: its bank, the charges on it, its type and parameters. */
public class PaymentOption {
    private String bankName;
    private Double additionalCharge;
    private Double gstValue;
    private Double gstPercentageValue;
    private FetchConvFeeCombinations feeCombinations;
    private PaymentType paymentType;
    private FetchConvFeeCombinations feeCombinationsSI;
    private Object otherParams;
    private String phoneNumber;
    private String category;
    private ArrayList<PaymentOption> optionList;
    private String error;
    private boolean quickPayTxn;
    private boolean shouldSaveCard;

    public PaymentOption() {
    }

    public PaymentOption(String bankName) {
        this.bankName = bankName;
    }

    public PaymentOption(String bankName, Double additionalCharge, Double gstValue, Double gstPercentageValue,
                         FetchConvFeeCombinations feeCombinations, PaymentType paymentType) {
        this.bankName = bankName;
        this.additionalCharge = additionalCharge;
        this.gstValue = gstValue;
        this.gstPercentageValue = gstPercentageValue;
        this.feeCombinations = feeCombinations;
        this.paymentType = paymentType;
    }

    /** The bank code among otherParams, if any. */
    public String getBankCode() {
        return otherParams instanceof Map ? (String) ((Map<?, ?>) otherParams).get("bankCode") : null;
    }

    public boolean isQuickPayTxn() { return quickPayTxn; }
    public void setQuickPayTxn(boolean quickPayTxn) { this.quickPayTxn = quickPayTxn; }
    public boolean getShouldSaveCard() { return shouldSaveCard; }
    public void setShouldSaveCard(boolean shouldSaveCard) { this.shouldSaveCard = shouldSaveCard; }
    public String getBankName() { return bankName; }
    public void setBankName(String bankName) { this.bankName = bankName; }
    public Double getAdditionalCharge() { return additionalCharge; }
    public void setAdditionalCharge(Double additionalCharge) { this.additionalCharge = additionalCharge; }
    public Double getGstValue() { return gstValue; }
    public void setGstValue(Double gstValue) { this.gstValue = gstValue; }
    public Double getGstPercentageValue() { return gstPercentageValue; }
    public void setGstPercentageValue(Double gstPercentageValue) { this.gstPercentageValue = gstPercentageValue; }
    public FetchConvFeeCombinations getFeeCombinations() { return feeCombinations; }
    public void setFeeCombinations(FetchConvFeeCombinations feeCombinations) { this.feeCombinations = feeCombinations; }
    public PaymentType getPaymentType() { return paymentType; }
    public void setPaymentType(PaymentType paymentType) { this.paymentType = paymentType; }
    public FetchConvFeeCombinations getFeeCombinationsSI() { return feeCombinationsSI; }
    public void setFeeCombinationsSI(FetchConvFeeCombinations feeCombinationsSI) { this.feeCombinationsSI = feeCombinationsSI; }
    public Object getOtherParams() { return otherParams; }
    public void setOtherParams(Object otherParams) { this.otherParams = otherParams; }
    public String getPhoneNumber() { return phoneNumber; }
    public void setPhoneNumber(String phoneNumber) { this.phoneNumber = phoneNumber; }
    public String getCategory() { return category; }
    public void setCategory(String category) { this.category = category; }
    public ArrayList<PaymentOption> getOptionList() { return optionList; }
    public void setOptionList(ArrayList<PaymentOption> optionList) { this.optionList = optionList; }
    public String getError() { return error; }
    public void setError(String error) { this.error = error; }
}
