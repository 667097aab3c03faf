/*
 * Runs the OLA Money eligibility check: it validates the listener and mandatory payment fields,
 * reads the web service base URL from the app manifest, sends device and event analytics, then
 * posts a form-encoded get_eligible_payment_options request on a background AsyncTask. An
 * EligibilityRequest carries the listener, a weak reference to the activity, the analytics client
 * and the params, and is handed to PayUNetworkAsyncTask under the CHECK_ELIGIBILITY tag. Missing
 * fields are reported through onPaymentInitialisationFailure with code 100, while a missing
 * package entry only logs and sends nothing.
 */
package com.payu.olamoney;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.payu.olamoney.callbacks.OlaMoneyCallback;
import com.payu.olamoney.utils.OlaLogger;
import com.payu.olamoney.utils.PayUOlaMoneyParams;
import com.payu.olamoney.utils.AnalyticsEvents;
import com.payu.payuanalytics.analytics.factory.AnalyticsFactory;
import com.payu.payuanalytics.analytics.model.AnalyticsType;
import com.payu.payuanalytics.analytics.model.PayUAnalytics;
import com.payu.payuanalytics.analytics.model.PayUDeviceAnalytics;
import com.payu.socketverification.bean.PayUNetworkAsyncTaskData;
import com.payu.socketverification.core.PayUNetworkAsyncTask;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Core class to be used for initialisation of mandatory params for an OLA transaction.
 */
public class OlaMoney {

    /**
     * Triggers eligibility call to the backend to check whether OLA is enabled on the provided
     * KEY or not.
     *
     * @param activity pass the current Activity context
     * @param olaMoneyCallbackListener to trigger the relative callbacks
     * @param olaMoneyParams initialisation object
     */
    public void checkForPaymentAvailability(Activity activity, OlaMoneyCallback olaMoneyCallbackListener,
                                            PayUOlaMoneyParams olaMoneyParams) {

        // The listener is stored before the null check, but a null listener still throws
        // IllegalStateException before the activity or analytics are touched.
        EligibilityRequest eligibilityRequest = new EligibilityRequest();
        eligibilityRequest.setOlaMoneyCallbackListener(olaMoneyCallbackListener);

        OlaLogger.log("Ola checkForPaymentAvailability");

        if (olaMoneyCallbackListener == null) {
            throw new IllegalStateException("PayUOlaMoneyCallback cannot be null");
        }

        // Only a weak reference to the activity is kept on the request, so the request does not
        // keep it from being collected; later steps re-read it with get().
        eligibilityRequest.setActivity(new WeakReference<>(activity));
        eligibilityRequest.setOlaAnalytics((PayUAnalytics) new AnalyticsFactory(activity.getApplicationContext()).getAnalyticsClass(AnalyticsType.PAYU_ANALYTICS));

        // Amount, first name, transaction id, mobile, hash and merchant key must all be non-empty;
        // email and last name are optional.
        if (olaMoneyParams == null || TextUtils.isEmpty(olaMoneyParams.getAmount()) ||
                TextUtils.isEmpty(olaMoneyParams.getFirstName()) ||
                TextUtils.isEmpty(olaMoneyParams.getTxnId()) ||
                TextUtils.isEmpty(olaMoneyParams.getMobile()) ||
                TextUtils.isEmpty(olaMoneyParams.getHash()) ||
                TextUtils.isEmpty(olaMoneyParams.getMerchantKey())) { // check for mandatory params

            olaMoneyCallbackListener.onPaymentInitialisationFailure(100,
                    "Mandatory params are missing. Please check again!");
            return;
        }

        final Activity activityContext = eligibilityRequest.getActivity().get();
        String url;
        try {
            // web service base url comes from the app's manifest meta-data
            Bundle metaData = activityContext.getPackageManager()
                    .getApplicationInfo(activityContext.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // Bundle.getString returns the built-in fallback when the manifest lacks the key, and
            // the same fallback is used when the app has no meta-data at all.
            String webServiceUrl = metaData != null
                    ? metaData.getString("payu_web_service_url", "https://info.gateway.example")
                    : "https://info.gateway.example";
            url = webServiceUrl + "/merchant/postservice.php?form=2";
        } catch (PackageManager.NameNotFoundException ex) {
            OlaLogger.log("Exception metadata " + ex.getMessage());
            ex.printStackTrace();
            // An empty url routes control to the else branch below, which only logs and sends no
            // request.
            url = "";
        }

        if (!TextUtils.isEmpty(url)) {

            eligibilityRequest.setParams(olaMoneyParams);

            String merchantKey = olaMoneyParams.getMerchantKey();
            String txnId = olaMoneyParams.getTxnId();

            // Device analytics are skipped when the activity is gone, destroyed or finishing,
            // because its window manager and package name are read here.
            if (eligibilityRequest.getActivity().get() != null &&
                    !eligibilityRequest.getActivity().get().isDestroyed() &&
                    !eligibilityRequest.getActivity().get().isFinishing()) {
                JSONObject deviceObject = new JSONObject();
                try {

                    deviceObject.put("txnid", txnId);
                    deviceObject.put("merchant_key", merchantKey);
                    deviceObject.put("os_version", Build.VERSION.SDK_INT + "");

                    DisplayMetrics metrics = new DisplayMetrics();
                    eligibilityRequest.getActivity().get().getWindowManager().getDefaultDisplay().getMetrics(metrics);

                    // The resolution field carries the screen density in dpi, not pixel
                    // dimensions.
                    deviceObject.put("resolution", metrics.densityDpi + "");
                    deviceObject.put("device_manufacturer", Build.MANUFACTURER);
                    deviceObject.put("device_model", Build.MODEL);
                    deviceObject.put("package_name", eligibilityRequest.getActivity().get().getPackageName());

                    PayUDeviceAnalytics deviceAnalytics = (PayUDeviceAnalytics)
                            new AnalyticsFactory(eligibilityRequest.getActivity().get().getApplicationContext())
                                    .getAnalyticsClass(AnalyticsType.PAYU_DEVICE_ANALYTICS);
                    deviceAnalytics.log(deviceObject.toString());

                } catch (Exception ex) {
                    // Any failure while gathering device data is printed and swallowed so the
                    // eligibility request still goes out.
                    ex.printStackTrace();
                }
            }

            // A payment_option event for ola_money is logged whether or not device analytics ran.
            eligibilityRequest.getOlaAnalytics().log(AnalyticsEvents.create(eligibilityRequest.getActivity().get(),
                    "payment_option", "ola_money",
                    olaMoneyParams.getMerchantKey(), olaMoneyParams.getTxnId()));

            PayUNetworkAsyncTaskData taskData = new PayUNetworkAsyncTaskData();
            taskData.setHttpMethod("POST");
            taskData.setUrl(url);

            final String key = olaMoneyParams.getMerchantKey();
            final String command = "get_eligible_payment_options";
            final String hash = olaMoneyParams.getHash();

            // Android's JSONObject removes a key that is put with null, so an unset email or last
            // name is simply absent from var1.
            JSONObject var1Object = new JSONObject();
            try {
                var1Object.put("amount", olaMoneyParams.getAmount());
                var1Object.put("txnid", olaMoneyParams.getTxnId());
                var1Object.put("mobile_number", olaMoneyParams.getMobile());
                var1Object.put("first_name", olaMoneyParams.getFirstName());
                var1Object.put("bankCode", "OLAM");
                var1Object.put("email", olaMoneyParams.getEmail());
                var1Object.put("last_name", olaMoneyParams.getLastName());
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            final String var1 = var1Object.toString();

            // The body order is command, key, hash, then var1 as URL-encoded JSON text.
            final StringBuilder builder = new StringBuilder().append("command=")
                    .append(command)
                    .append("&")
                    .append("key")
                    .append("=")
                    .append(key)
                    .append("&")
                    .append("hash")
                    .append("=")
                    .append(hash)
                    .append("&")
                    .append("var1")
                    .append("=")
                    .append(urlEncode(var1));
            // Only var1 is URL-encoded, while command, key and hash go in as they are; for var1
            // {"amount":"10"} the body ends with var1=%7B%22amount%22%3A%2210%22%7D.
            taskData.setPostData(builder.toString().trim());
            OlaLogger.log("PostData OlaMoney eligibility " + taskData.getPostData());
            // THREAD_POOL_EXECUTOR lets this request run in parallel with other AsyncTasks instead
            // of queuing on the default serial executor.
            new PayUNetworkAsyncTask(eligibilityRequest, "CHECK_ELIGIBILITY")
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, taskData);

        } else {
            OlaLogger.log("Empty Web Service URL");
        }
    }

    /**
     * Encodes with UTF-8, which every Java platform must support, so the catch branch that returns
     * the raw value serves only to satisfy the checked exception.
     */
    private static String urlEncode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            return value;
        }
    }
}
