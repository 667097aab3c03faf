package com.payu.upisdk;

import static java.nio.charset.StandardCharsets.UTF_8;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.payu.custombrowser.Bank;
import com.payu.socketverification.bean.PayUNetworkAsyncTaskData;
import com.payu.socketverification.core.PayUNetworkAsyncTask;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Not PayU code: a plain stand-in for PayU's UPI SDK wrapper, which the custom browser's UPI bridge
 * loads by name. It tells the bridge's handler, by event name, whether the UPI app of a payment
 * type is installed, and, for the merchant's hash of an entered VPA, what PayU's verify_payment
 * answers on the custom browser's payment (Bank's key and transaction id); an empty hash is an error.
 */
public final class UpiWrapper {
    /** The events the bridge's handler takes, dispatched by name. */
    interface Events {
        void isPaymentOptionAvailable(Boolean available, String paymentType);

        void onPaymentOptionSuccess(String payuResponse);

        void onPaymentOptionFailure(String payuResponse);

        void onUpiErrorReceived(Integer code, String message);
    }

    private static final int MISSING_HASH = 1, NO_ANSWER = 2;
    private static final Map<String, String> APPS = Map.of("PPINTENT", "com.phonepe.app",
            "Tez", "com.google.android.apps.nbu.paisa.user", "SAMPAY", "com.samsung.android.spay");
    private final Events events;

    UpiWrapper(InvocationHandler handler) {
        events = (Events) Proxy.newProxyInstance(Events.class.getClassLoader(), new Class<?>[]{Events.class}, handler);
    }

    public void checkForPaymentAvailability(Context context, String key, String phone, String paymentType, String email) {
        boolean installed;
        try {
            context.getPackageManager().getPackageInfo(APPS.getOrDefault(paymentType, ""), 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        events.isPaymentOptionAvailable(installed, paymentType);
    }

    /** The merchant's hash moves the payment on; PayU's answer on it comes back as its outcome. */
    public void verifyVpa(String hash) {
        if (hash == null || hash.isEmpty()) {
            events.onUpiErrorReceived(MISSING_HASH, "hash is missing");
            return;
        }
        PayUNetworkAsyncTaskData data = new PayUNetworkAsyncTaskData();
        data.setHttpMethod("POST");
        data.setUrl("https://info.gateway.example/merchant/postservice.php?form=2");
        data.setPostData("command=verify_payment&key=" + URLEncoder.encode(Objects.toString(Bank.keyAnalytics, ""), UTF_8)
                + "&hash=" + URLEncoder.encode(hash, UTF_8) + "&var1=" + URLEncoder.encode(Objects.toString(Bank.transactionID, ""), UTF_8));
        new PayUNetworkAsyncTask((response, tag) -> {
            if (response == null) events.onUpiErrorReceived(NO_ANSWER, "PayU did not answer");
            else if (paid(response)) events.onPaymentOptionSuccess(response);
            else events.onPaymentOptionFailure(response);
        }, "VERIFY_PAYMENT").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data);
    }

    private static boolean paid(String response) {
        try {
            JSONArray result = new JSONObject(response).optJSONArray("result");
            return result != null && "success".equals(result.getJSONObject(0).optString("status"));
        } catch (org.json.JSONException e) {
            return false;
        }
    }
}
