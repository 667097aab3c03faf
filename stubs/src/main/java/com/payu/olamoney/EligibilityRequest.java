package com.payu.olamoney;

import android.app.Activity;

import com.payu.olamoney.callbacks.OlaMoneyCallback;
import com.payu.olamoney.utils.PayUOlaMoneyParams;
import com.payu.payuanalytics.analytics.model.PayUAnalytics;
import com.payu.socketverification.interfaces.PayuNetworkAsyncTaskInterface;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * Stand-in for PayU's Ola Money eligibility request: holds the call's state and reads the
 * server's answer; an answer that isn't an eligible Ola Money option reports failure 101.
 */
public class EligibilityRequest implements PayuNetworkAsyncTaskInterface {
    private OlaMoneyCallback olaMoneyCallbackListener;
    private WeakReference<Activity> activity;
    private PayUAnalytics olaAnalytics;
    private PayUOlaMoneyParams params;

    public void setOlaMoneyCallbackListener(OlaMoneyCallback listener) { olaMoneyCallbackListener = listener; }
    public WeakReference<Activity> getActivity() { return activity; }
    public void setActivity(WeakReference<Activity> activity) { this.activity = activity; }
    public PayUAnalytics getOlaAnalytics() { return olaAnalytics; }
    public void setOlaAnalytics(PayUAnalytics analytics) { olaAnalytics = analytics; }
    public void setParams(PayUOlaMoneyParams params) { this.params = params; }

    @Override
    public void onPayuNetworkAsyncTaskResponse(String response, String tag) {
        JSONObject answer;
        try {
            answer = new JSONObject(response);
        } catch (Exception e) {
            olaMoneyCallbackListener.onPaymentInitialisationFailure(101, "Invalid eligibility response");
            return;
        }
        JSONObject result = answer.optJSONObject("result");
        if (answer.optInt("status") != 1 || result == null || !result.optBoolean("OLAM", false)) {
            olaMoneyCallbackListener.onPaymentInitialisationFailure(101, "Ola Money is not available for " + params.getMobile());
        }
    }
}
