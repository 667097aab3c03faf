/*
 * Looks up card details for a BIN by POSTing to sdk/card/binDetails, on a host chosen by the
 * config's environment. On status 1 it builds a BinBaseDetailsResponse: card information, plus
 * offer-validation details and two convenience-fee maps when their sections are present. Status 0
 * yields code 5050 with the response's "data" text. Transport and parse failures set their own
 * codes. The result reaches the BinBaseDetailsHandler in onPostExecute.
 */
package com.payu.india.Tasks;

import android.util.Log;

import com.payu.checkoutpro.models.BinBaseDetailsHandler;
import com.payu.india.Model.ApiResponse;
import com.payu.india.Model.CardInformation;
import com.payu.india.Model.PayuConfig;
import com.payu.india.Model.PostData;
import com.payu.india.Model.binBaseDetails.BinBaseDetailsResponse;
import com.payu.india.Model.fetchConvenienceFee.FetchConvFeeCombinations;
import com.payu.india.Model.validateOffer.ValidateOfferDetails;
import com.payu.india.Payu.HttpRequest;
import com.payu.india.Payu.PayuUtils;
import com.payu.india.Payu.V2ApiHelper;
import com.payu.india.Payu.v2ApiResponseParser.V2ApiResponseParser;
import com.payu.india.Tasks.base.PayUAsyncTask;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class BinBaseDetailsTask extends PayUAsyncTask<PayuConfig, String, ApiResponse<BinBaseDetailsResponse>> {

    public final String logTag = this.getClass().getSimpleName();
    public final BinBaseDetailsHandler listener;

    public BinBaseDetailsTask(
            BinBaseDetailsHandler l) {
        this.listener = l;
    }

    @Override
    public final ApiResponse<BinBaseDetailsResponse> doInBackground(PayuConfig... params) {
        Log.d(logTag, "doInBackground");

        final ApiResponse<BinBaseDetailsResponse> apiResponse = new ApiResponse<>();
        final PostData postData = new PostData(0);
        HttpsURLConnection connection;

        try {
            // A PayuConfig must be passed. This task has no handler for a missing argument, so an
            // empty call throws out of doInBackground.
            PayuConfig payuConfig = params[0];
            URL baseUrl = null;

            // Environment 2 selects the sandbox; every other value uses production
            if (payuConfig.environment == 0) {
                baseUrl = new URL("https://api.payments.example/");
            } else if (payuConfig.environment == 2) {
                baseUrl = new URL("https://sandbox.payments.example/");
            } else {
                baseUrl = new URL("https://api.payments.example/");
            }

            HttpRequest.Builder builder = new HttpRequest.Builder();
            builder.method = HttpRequest.Method.POST;
            // The path is fixed here rather than looked up through V2ApiHelper as in ApiTask.
            builder.url = baseUrl + "sdk/card/binDetails";
            builder.headerHashMap = payuConfig.headers;
            // The body comes from the helper using only the key "binBaseDetails". This task passes
            // no parameters of its own.
            builder.postDataString = V2ApiHelper.getInstance().getPostData("binBaseDetails");
            builder.contentType = "application/json";
            HttpRequest req = builder.build();

            connection = PayuUtils.getConnection(req);

            if (connection != null) {

                StringBuilder response = PayuUtils.readResponse(connection, Boolean.FALSE);
                // Unlike ApiTask, the raw JSON is not kept. The payload is set only on the success
                // branch.
                JSONObject jsonObject = new JSONObject(response.toString());


                // For example, {"status":0,"data":"x"} gives code 5050 with result "x". A body
                // without "status" skips this branch because of the has() check.
                if (jsonObject.has("status") && jsonObject.optInt("status") == 0) {
                    postData.setCode(5050);
                    postData.setStatus("ERROR");
                    String errorMsg = jsonObject.optString("data") != null ? jsonObject.optString("data") : "Something went wong.";
                    postData.setResult(errorMsg);
                } else if (jsonObject.optInt("status") == 1) {
                    postData.setCode(0);
                    postData.setStatus("SUCCESS");

                    BinBaseDetailsResponse binBaseDetailsResponse = new BinBaseDetailsResponse();
                    CardInformation cardDetails = new CardInformation();
                    V2ApiResponseParser v2ApiResponseParser = new V2ApiResponseParser();
                    // The card fields are read from the top level of the response. The parser
                    // instance above is needed only for the offer-details call, which is not
                    // static.
                    V2ApiResponseParser.parseCardInformation(jsonObject, cardDetails);

                    ValidateOfferDetails validateOfferDetails = new ValidateOfferDetails();
                    JSONObject validateOfferData = jsonObject.optJSONObject("validate_offer_data");

                    binBaseDetailsResponse.cardInformation = cardDetails;
                    // Offer details are attached only when both validate_offer_data and its
                    // "result" object exist. Otherwise the field keeps its default.
                    if (validateOfferData != null) {
                        JSONObject jsonObjectResult = validateOfferData.optJSONObject("result");
                        if (jsonObjectResult != null) {
                            v2ApiResponseParser.parseValidateOfferDetails(jsonObjectResult, validateOfferDetails);
                            binBaseDetailsResponse.validateOfferDetails = validateOfferDetails;
                        }
                    }
                    JSONObject pricingCFData = jsonObject.optJSONObject("pricing_cf_data");
                    if (pricingCFData != null) {
                        // If "data" is missing, optJSONObject returns null, and that null is
                        // passed to the parser unchanged.
                        JSONObject data = pricingCFData.optJSONObject("data");
                        HashMap<String, FetchConvFeeCombinations> convenienceFeeCombinations = V2ApiResponseParser.parseConvenienceFeeCombinations(data);
                        binBaseDetailsResponse.convFeeCombinations = convenienceFeeCombinations;
                    }

                    // The same parsing is applied to a second section, and its result goes into
                    // the secondary fee map.
                    JSONObject pricingSICFData = jsonObject.optJSONObject("pricing_si_cf_data");
                    if (pricingSICFData != null) {
                        JSONObject data = pricingSICFData.optJSONObject("data");
                        HashMap<String, FetchConvFeeCombinations> secondaryConvenienceFeeCombinations = V2ApiResponseParser.parseConvenienceFeeCombinations(data);
                        binBaseDetailsResponse.secondaryConvFeeCombinations = secondaryConvenienceFeeCombinations;
                    }


                    apiResponse.payload = binBaseDetailsResponse;

                }
            }

        } catch (MalformedURLException e) {
            // Error codes here are malformed URL 5022, I/O 5016 and unparseable JSON 5014, each
            // with the exception message as the result.
            Log.d(logTag, " MalformedURLException" + e.getMessage());
            postData.setCode(5022);
            postData.setStatus("ERROR");
            postData.setResult(e.getMessage());
        } catch (IOException e) {
            Log.d(logTag, " IOException" + e.getMessage());
            postData.setCode(5016);
            postData.setStatus("ERROR");
            postData.setResult(e.getMessage());
        } catch (JSONException e) {
            Log.d(logTag, " JSONException" + e.getMessage());
            postData.setCode(5014);
            postData.setStatus("ERROR");
            postData.setResult(e.getMessage());
        }
        // postData is attached on every path, including a null connection.
        apiResponse.postData = postData;
        return apiResponse;
    }

    @Override
    public final void onPostExecute(ApiResponse<BinBaseDetailsResponse> apiResponse) {
        // Marks the task finished before the handler is called.
        status = Status.FINISHED;
        listener.onBinBaseDetailsResponse(apiResponse);
    }
}
