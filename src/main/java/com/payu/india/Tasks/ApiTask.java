/*
 * Sends a POST request for one API path on a background thread and hands the parsed JSON and a
 * status code to a listener on completion. The URL is the config's base URL plus a path-specific
 * suffix, and the JSON body is built by V2ApiHelper from the path and this task's parameter map.
 * The response's "status" field sets the PostData code. Each caught failure sets its own error
 * code instead. The caller must pass a PayuConfig as the first argument to the task.
 */
package com.payu.india.Tasks;

import android.util.Log;

import com.payu.checkoutpro.models.ApiResponseHandler;
import com.payu.india.Interfaces.V2ApiResponseListener;
import com.payu.india.Model.ApiResponse;
import com.payu.india.Model.PayuConfig;
import com.payu.india.Model.PostData;
import com.payu.india.Payu.HttpRequest;
import com.payu.india.Payu.PayuUtils;
import com.payu.india.Payu.V2ApiHelper;
import com.payu.india.Tasks.base.PayUAsyncTask;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiTask extends PayUAsyncTask<PayuConfig, String, ApiResponse<JSONObject>> {

    /**
     * Request parameters passed to V2ApiHelper with the path to build the body. Inside
     * doInBackground, the varargs argument named params hides this field, so the code reads it as
     * this.params.
     */
    public final HashMap params;
    public final String path;
    public final String logTag = this.getClass().getSimpleName();
    public final ApiResponseHandler listener;

    public ApiTask(V2ApiResponseListener l, HashMap params, String path) {
        // The listener passed in must be an ApiResponseHandler, or this cast throws
        // ClassCastException when the task is built.
        this.listener = (ApiResponseHandler) l;
        this.path = path;
        this.params = params;
    }

    @Override
    public final ApiResponse<JSONObject> doInBackground(PayuConfig... params) {
        Log.d(logTag, "doInBackground");

        final ApiResponse<JSONObject> apiResponse = new ApiResponse<>();
        // When the connection is null, or the status is neither 0 nor 1, this object is returned
        // exactly as constructed.
        final PostData postData = new PostData(0);
        HttpsURLConnection connection;

        try {
            // With no config argument, this throws ArrayIndexOutOfBoundsException, which is
            // reported below as code 5024.
            PayuConfig payuConfig = params[0];
            URL baseUrl = PayuUtils.getBaseUrl(payuConfig);
            HttpRequest.Builder builder = new HttpRequest.Builder();
            builder.method = HttpRequest.Method.POST;
            builder.url = baseUrl + V2ApiHelper.getInstance().getRequestPath(path);
            builder.headerHashMap = payuConfig.headers;
            builder.postDataString = V2ApiHelper.getInstance().getPostDataWithParams(path, this.params);
            builder.contentType = "application/json";
            HttpRequest req = builder.build();

            connection = PayuUtils.getConnection(req);

            if (connection != null) {

                StringBuilder response = PayuUtils.readResponse(connection, Boolean.TRUE);
                JSONObject jsonObject = new JSONObject(response.toString());
                // The raw JSON is stored before the status check, so error answers also carry
                // their payload.
                apiResponse.payload = jsonObject;

                // The has() check matters because optInt returns 0 for a missing key. For example,
                // {"status":0,"data":"x"} gives code 5052 with result "x", while a body with no
                // status matches neither branch.
                if (jsonObject.has("status")
                        && jsonObject.optInt("status") == 0) {
                    postData.setCode(5052);
                    postData.setStatus("ERROR");
                    String errorMsg = jsonObject.optString("data") != null ? jsonObject.optString("data") : "Something went wong.";
                    postData.setResult(errorMsg);
                } else if (jsonObject.optInt("status") == 1) {
                    postData.setCode(0);
                    postData.setStatus("SUCCESS");
                }
            }

        } catch (MalformedURLException e) {
            // Each failure maps to its own code, with the exception message as the result:
            // malformed URL 5022, I/O 5016, bad argument 5023, unparseable JSON 5014, missing
            // config 5024.
            Log.d(logTag, " MalformedURLException" + e.getMessage());
            postData.setCode(5022);
            postData.setStatus("ERROR");
            postData.setResult(e.getMessage());
        } catch (IOException e) {
            Log.d(logTag, " IOException" + e.getMessage());
            postData.setCode(5016);
            postData.setStatus("ERROR");
            postData.setResult(e.getMessage());
        } catch (IllegalArgumentException e) {
            Log.d(logTag, " IllegalArgumentException" + e.getMessage());
            postData.setCode(5023);
            postData.setStatus("ERROR");
            postData.setResult(e.getMessage());
        } catch (JSONException e) {
            Log.d(logTag, " JSONException" + e.getMessage());
            postData.setCode(5014);
            postData.setStatus("ERROR");
            postData.setResult(e.getMessage());
        } catch (ArrayIndexOutOfBoundsException e) {
            Log.d(logTag, " ArrayIndexOutOfBoundsException" + e.getMessage());
            postData.setCode(5024);
            postData.setStatus("ERROR");
            postData.setResult(e.getMessage());
        }

        // postData is attached on every path, both success and failure.
        apiResponse.postData = postData;
        return apiResponse;
    }

    @Override
    public final void onPostExecute(ApiResponse<JSONObject> jsonObjectApiResponse) {
        // Marks the task finished before the listener callback runs.
        status = Status.FINISHED;
        ((V2ApiResponseListener) listener).onV2ApiResponse(jsonObjectApiResponse);
    }
}
