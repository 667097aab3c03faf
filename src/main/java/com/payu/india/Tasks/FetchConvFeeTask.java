/*
 * Fetches convenience-fee data by POSTing to v2/checkoutx/fetchConvenienceFee, with a body built
 * by V2ApiHelper from the key "fetchConvFee". All interpretation of the answer is left to
 * V2ApiResponseParser, which fills the ApiResponse directly. This task only maps transport and
 * JSON failures to error codes in a local PostData. The response is delivered to the
 * FetchConvFeeHandler in onPostExecute.
 */
package com.payu.india.Tasks;

import android.util.Log;

import com.payu.checkoutpro.models.FetchConvFeeHandler;
import com.payu.india.Model.ApiResponse;
import com.payu.india.Model.PayuConfig;
import com.payu.india.Model.PostData;
import com.payu.india.Model.fetchConvenienceFee.FetchConvFeeResponse;
import com.payu.india.Payu.HttpRequest;
import com.payu.india.Payu.PayuUtils;
import com.payu.india.Payu.V2ApiHelper;
import com.payu.india.Payu.v2ApiResponseParser.V2ApiResponseParser;
import com.payu.india.Tasks.base.PayUAsyncTask;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class FetchConvFeeTask extends PayUAsyncTask<PayuConfig, String, ApiResponse<FetchConvFeeResponse>> {

    public final String logTag;
    public final FetchConvFeeHandler listener;

    public FetchConvFeeTask(FetchConvFeeHandler l) {
        logTag = this.getClass().getSimpleName();
        listener = l;
    }

    @Override
    public final ApiResponse<FetchConvFeeResponse> doInBackground(PayuConfig... params) {
        Log.d(logTag, "doInBackground");

        final ApiResponse<FetchConvFeeResponse> apiResponse = new ApiResponse<>();
        // Used only when the parser sets no postData of its own, or when an exception stops the
        // request.
        final PostData postData = new PostData(0);
        HttpsURLConnection connection;

        try {
            // A PayuConfig must be passed. An empty call throws out of doInBackground because no
            // handler covers it.
            PayuConfig payuConfig = params[0];
            URL baseUrl;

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
            builder.url = baseUrl + "v2/checkoutx/fetchConvenienceFee";
            builder.headerHashMap = payuConfig.headers;
            builder.postDataString = V2ApiHelper.getInstance().getPostData("fetchConvFee");
            builder.contentType = "application/json";
            HttpRequest req = builder.build();

            connection = PayuUtils.getConnection(req);

            if (connection != null) {
                StringBuilder response = PayuUtils.readResponse(connection, Boolean.FALSE);
                JSONObject jsonObject = new JSONObject(response.toString());

                V2ApiResponseParser v2ApiResponseParser = new V2ApiResponseParser();
                // This task does no status check. The parser decides both the payload and the
                // code.
                v2ApiResponseParser.parseFetchConvFeeResponse(jsonObject, apiResponse);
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
        // The parser's postData, when it set one, carries the answer's code.
        if (apiResponse.postData == null) apiResponse.postData = postData;
        // With a null connection and no exception, the caller receives the untouched default
        // PostData.
        return apiResponse;
    }

    @Override
    public final void onPostExecute(ApiResponse<FetchConvFeeResponse> apiResponse) {
        // Marks the task finished before the handler is called.
        status = Status.FINISHED;
        listener.onFetchConvFeeResponse(apiResponse);
    }
}
