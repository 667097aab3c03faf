/*
 * Immutable request for card details by card number, filled from a Builder and turned into a JSON
 * string by toJson. Callers create a Builder with the card number, set its public fields directly,
 * then pass it to the constructor, which copies each field once. toJson writes the amounts, ids
 * and flags, adds the optional parts only when present, and uppercases source.
 */
package com.payu.india.Model.binBaseDetails;

import com.google.ads.interactivemedia.v3.internal.a_2;
import com.payu.india.Model.validateOffer.ValidateOfferRequest;
import com.payu.paymentparamhelper.V2ApiBase;
import com.payu.paymentparamhelper.siparams.SIParamsDetails;

import org.json.JSONException;
import org.json.JSONObject;

public class BinBaseDetailsRequest extends V2ApiBase {

    public final String cardNumber;
    public final String amount;
    public final String additionalCharges;
    public final String percentageAdditionalCharges;
    public final String txnId;
    public final String merchantKey;
    public final ValidateOfferRequest validateOfferRequest;
    public final boolean isPricingCFEnable;
    public final String source;
    public final String compoundingPercentage;
    /**
     * Null means unset, and toJson then leaves freeTrial out.
     */
    public final Boolean freeTrial;
    public final boolean isSITxn;
    public final SIParamsDetails siDetails;
    /**
     * Boxed, but never null here, because the constructor autoboxes the Builder's primitive
     * boolean.
     */
    public final Boolean disableConvFeeCompounding;

    public BinBaseDetailsRequest(Builder builder) {
        this.cardNumber = builder.cardNumber;
        this.amount = builder.amount;
        this.additionalCharges = builder.additionalCharges;
        this.percentageAdditionalCharges = builder.percentageAdditionalCharges;
        this.txnId = builder.txnId;
        this.merchantKey = builder.merchantKey;
        this.validateOfferRequest = builder.validateOfferRequest;
        this.isPricingCFEnable = builder.isPricingCFEnable;
        this.source = builder.source;
        this.isSITxn = builder.isSITxn;
        this.disableConvFeeCompounding = builder.disableConvFeeCompounding;
        this.compoundingPercentage = builder.compoundingPercentage;
        this.siDetails = builder.siDetails; // It's Optional Param
        this.freeTrial = builder.freeTrial;
    }

    /**
     * Only cardNumber is final and set through the constructor. Every other field is public and
     * mutable and defaults to null or false, so an unset value reaches the request as that
     * default.
     */
    public static class Builder {
        //required fields
        public final String cardNumber;

        public String amount;
        public String additionalCharges;
        public String percentageAdditionalCharges;
        public String txnId;
        public String merchantKey;
        public boolean isPricingCFEnable;
        public String source;
        public ValidateOfferRequest validateOfferRequest;
        public boolean isSITxn;
        public boolean disableConvFeeCompounding;
        public Boolean freeTrial;
        public String compoundingPercentage;
        public SIParamsDetails siDetails;

        public Builder(String cardNumber) {
            this.cardNumber = cardNumber;
        }
    }

    /**
     * org.json removes a key whose value is null, so unset strings such as amount or txnId are
     * absent from the output rather than null. A JSONException is caught, and the members added
     * before it are still returned.
     */
    public String toJson() {
        JSONObject request = new JSONObject();

        try {
            request.put("cardNumber", cardNumber);
            request.put("amount", amount);
            request.put("additionalCharges", additionalCharges);
            request.put("percentageAdditionalCharges", percentageAdditionalCharges);
            request.put("txnId", txnId);
            request.put("merchantKey", merchantKey);
            if (validateOfferRequest != null) {
                request.put("validateOfferRequest", validateOfferRequest.toJson());
            }
            request.put("isPricingCFEnable", isPricingCFEnable);
            // Left out when source was never set.
            if (source != null) {
                request.put("source", source.toUpperCase());
            }

            request.put("isSITxn", isSITxn);
            request.put("disableConvFeeCompounding", disableConvFeeCompounding);
            // Skipped when null or empty, so an empty string never reaches the request.
            if (compoundingPercentage != null && !compoundingPercentage.isEmpty()) {
                request.put("compoundingPercentage", compoundingPercentage);
            }
            if (siDetails != null) {
                request.put("si_details", siDetails.toJson());
            }
            if (freeTrial !=null){
                // The Boolean is sent as a number; for example, true gives "freeTrial":1.
                request.put("freeTrial", freeTrial ? 1 : 0);
            }

        } catch (JSONException exception) {
            a_2.u(exception, new StringBuilder("Exception "), "BinBaseDetailsRequest");
        }

        return request.toString();
    }

}
