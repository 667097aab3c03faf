package com.payu.india.Payu.v2ApiResponseParser;

import com.payu.india.Model.ApiResponse;
import com.payu.india.Model.CardInformation;
import com.payu.india.Model.PostData;
import com.payu.india.Model.fetchConvenienceFee.FetchConvFeeCombinations;
import com.payu.india.Model.fetchConvenienceFee.FetchConvFeeResponse;
import com.payu.india.Model.validateOffer.ValidateOfferDetails;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/** Stand-in for PayU's parser of v2 API answers. */
public class V2ApiResponseParser {

    public static void parseCardInformation(JSONObject json, CardInformation card) {
        JSONObject data = json.optJSONObject("data");
        if (data == null) return;
        card.cardType = data.optString("cardType", null);
        card.issuingBank = data.optString("issuingBank", null);
        card.cardCategory = data.optString("cardCategory", null);
    }

    public void parseValidateOfferDetails(JSONObject json, ValidateOfferDetails details) {
        details.offerKey = json.optString("offerKey", null);
        details.status = json.optString("status", null);
        details.discount = json.optString("discount", null);
    }

    /** Payment mode to fee, from {"MODE": {"convenienceFee": "..."}}; empty for null. */
    public static HashMap<String, FetchConvFeeCombinations> parseConvenienceFeeCombinations(JSONObject data) {
        HashMap<String, FetchConvFeeCombinations> fees = new HashMap<>();
        if (data == null) return fees;
        for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
            String mode = keys.next();
            JSONObject fee = data.optJSONObject(mode);
            FetchConvFeeCombinations combination = new FetchConvFeeCombinations();
            combination.paymentMode = mode;
            combination.convenienceFee = fee != null ? fee.optString("convenienceFee", null) : null;
            fees.put(mode, combination);
        }
        return fees;
    }

    public void parseFetchConvFeeResponse(JSONObject json, ApiResponse<FetchConvFeeResponse> apiResponse) {
        PostData postData = new PostData(0);
        if (json.optInt("status") == 1) {
            FetchConvFeeResponse response = new FetchConvFeeResponse();
            response.convFeeCombinations = parseConvenienceFeeCombinations(json.optJSONObject("data"));
            apiResponse.payload = response;
            postData.setStatus("SUCCESS");
        } else {
            postData.setCode(5051);
            postData.setStatus("ERROR");
            postData.setResult(json.optString("data", "Something went wrong"));
        }
        apiResponse.postData = postData;
    }
}
