package com.payu.india.Model.validateOffer;

import org.json.JSONObject;

/** Stand-in for PayU's offer-validation request: the offer key it asks about. */
public class ValidateOfferRequest {
    public String offerKey;

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("offerKey", offerKey);
        } catch (org.json.JSONException ignored) {
        }
        return json;
    }
}
