/*
 * Bridges payment events between a UPI wrapper object that is created by reflection and the
 * browser callback. initUpiWrapper loads the wrapper class by name and passes it the invocation
 * handler, so the wrapper reports events by calling handler.invoke with a method name and its
 * arguments. The handler dispatches on that name, ignoring case. It logs an analytics event when
 * config is set and forwards the arguments to the callback or to the shared CustomBrowserState.
 * checkPaymentAvailability and the VPA check in PackageListDialogFragment drive the wrapper
 * through reflective calls, and reflective failures are logged rather than thrown.
 */
package com.payu.custombrowser.wrapper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.google.ads.interactivemedia.v3.internal.a_2;
import com.payu.custombrowser.AnalyticsFactory2;
import com.payu.custombrowser.Bank;
import com.payu.custombrowser.PackageListDialogFragment;
import com.payu.custombrowser.PayUCustomBrowserCallback;
import com.payu.custombrowser.bean.CustomBrowserConfig;
import com.payu.custombrowser.bean.CustomBrowserResultData;
import com.payu.custombrowser.bean.CustomBrowserState;
import com.payu.custombrowser.util.AnalyticsBuilder;
import com.payu.custombrowser.util.BrowserLogger;
import com.payu.custombrowser.util.PaymentOption;
import com.payu.payuanalytics.analytics.model.BaseAnalytics;
import com.payu.payuanalytics.analytics.model.PayUAnalytics;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

import unnamed.StringBuilders;

public class UpiWrapperBridge extends PaymentWrapperBase {

    /**
     * Context passed to logAnalytics by every analytics call in the handler.
     */
    public Activity activity;
    /**
     * Set by initUpiWrapper; typed Object because the class is known only by name, and null until
     * a construction succeeds.
     */
    public Object upiWrapper;

    /**
     * logAnalytics sends every event through this field; any exception raised there is caught and
     * logged.
     */
    public PayUAnalytics analytics;
    public AnalyticsBuilder analyticsParams;
    /**
     * Handler branches log analytics only while this is non-null.
     */
    public CustomBrowserConfig config;

    /**
     * Every branch reads args by position, so args must have the shape the wrapper sends for that
     * name; a missing index throws ArrayIndexOutOfBoundsException out of invoke. A name matching
     * no branch, or a first-chain branch that does not return, ends at the final return null.
     */
    public final InvocationHandler handler = new InvocationHandler() {
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {

            if (method.getName().equalsIgnoreCase("onPaymentOptionSuccess")) {
                BrowserLogger.log("Class Name: " + getClass().getCanonicalName() + "   Success cb" + " UpiWrapper " + args[0]);
                if (config != null)
                    logAnalytics(activity, "trxn_status", "success_transaction", null, a_2.f(config, analyticsParams, "key"), a_2.f(config, analyticsParams, "txnId"));
                PayUCustomBrowserCallback payUCustomBrowserCallback = callback;
                if (payUCustomBrowserCallback != null) {
                    // args[0] + "" turns a null first argument into the text "null"; no second
                    // value is passed.
                    payUCustomBrowserCallback.onPaymentSuccess(args[0] + "", null);
                }
            } else if (method.getName().equalsIgnoreCase("onPaymentOptionFailure")) {
                BrowserLogger.log("Failure cb" + " Upiwrapper " + args[0]);
                if (config != null)
                    logAnalytics(activity, "trxn_status", "failure_transaction" + "_onPaymentOptionFailure", null, a_2.f(config, analyticsParams, "key"), a_2.f(config, analyticsParams, "txnId"));
                BrowserLogger.log("Class Name: " + getClass().getCanonicalName() + "CbListener " + callback);
                PayUCustomBrowserCallback payUCustomBrowserCallback = callback;
                if (payUCustomBrowserCallback != null) {
                    // As with success, the first argument is passed as text and the second as
                    // null.
                    payUCustomBrowserCallback.onPaymentFailure(args[0] + "", null);
                }
            } else if(method.getName().equalsIgnoreCase("onUpiErrorReceived")){
                BrowserLogger.log("Failure cb" + " Upiwrapper " + args[0]);
                if (config != null)
                    logAnalytics(activity, "trxn_status", "failure_transaction" + "_onUpiErrorReceived", null, a_2.f(config, analyticsParams, "key"), a_2.f(config, analyticsParams, "txnId"));
                BrowserLogger.log("Class Name: " + getClass().getCanonicalName() + "CbListener " + callback);
                if (callback != null) {
                    // args[0] is cast to Integer, so any other type throws ClassCastException;
                    // args[1] is passed as text.
                    callback.onCBErrorReceived((Integer) args[0] , args[1] + "");
                }
            } else if (method.getName().equalsIgnoreCase("onPaymentOptionInitialisationSuccess")) {
                BrowserLogger.log("Class Name: " + getClass().getCanonicalName() + "Payment Option cbInit Success");
                if (config != null)
                    logAnalytics(activity, "trxn_status", "_" + "onPaymentOptionInitialisationSuccess", null, a_2.f(config, analyticsParams, "key"), a_2.f(config, analyticsParams, "txnId"));
                // Reports PhonePe as available and records it in the shared state; returning here
                // keeps the later branch for the same name from running.
                CustomBrowserResultData data = new CustomBrowserResultData();
                data.setPaymentOption(PaymentOption.PHONEPE);
                BrowserLogger.log("Class Name: " + getClass().getCanonicalName() + "paymentoptioninitsuccess " + " type>> " + data.getPaymentOption());
                data.setPaymentOptionAvailable(true);
                if (callback != null)
                    callback.isPaymentOptionAvailable(data);
                CustomBrowserState.SINGLETON.setPaymentOption(PaymentOption.PHONEPE);
                return null;
            } else if (method.getName().equalsIgnoreCase("isPaymentOptionAvailable")) {
                if (config != null)
                    logAnalytics(activity, "trxn_status", "isPaymentOptionAvailable", null, a_2.f(config, analyticsParams, "key"), a_2.f(config, analyticsParams, "txnId"));
                BrowserLogger.log("Class Name: " + getClass().getCanonicalName() + "Payment Option isPaymentOptionAvailable cb");

                CustomBrowserResultData data = new CustomBrowserResultData();
                BrowserLogger.log("Class Name: " + getClass().getCanonicalName() + "paymentoption available cb type>> " + args[1] + (Boolean) args[0]);
                // Exact, case-sensitive match on the option code. For args (true, "Tez") the data
                // carries TEZ, available true and error message "Tez". An unmatched code leaves
                // the option unset by this code, and whatever getPaymentOption then returns is
                // still stored in the shared state.
                if (args[1].toString().equals("PPINTENT")) {
                    data.setPaymentOption(PaymentOption.PHONEPE);

                } else if (args[1].toString().equals("SAMPAY")) data.setPaymentOption(PaymentOption.SAMSUNGPAY);
                else if (args[1].toString().equals("Tez")) data.setPaymentOption(PaymentOption.TEZ);

                // args[0] is cast and unboxed, so it must be a non-null Boolean.
                data.setPaymentOptionAvailable((boolean) args[0]);
                CustomBrowserState.SINGLETON.setPaymentOption(data.getPaymentOption());
                data.setErrorMessage(args[1] + "");
                if (callback != null)
                    callback.isPaymentOptionAvailable(data);
            }

            // This chain is separate from the one above; a name handled by both returns from the
            // one above first.
            if (method.getName().equalsIgnoreCase("onPaymentFailure")) {
                BrowserLogger.log("Class Name: " + getClass().getCanonicalName() + "onPayment Failure" + " UpiWrapper Cb " + args[0]);
                if (config != null)
                    logAnalytics(activity, "trxn_status", "failure_transaction"+"_onPaymentFailure", null, a_2.f(config, analyticsParams, "key"), a_2.f(config, analyticsParams, "txnId"));
                if (callback != null) {
                    // Both arguments are turned into text, so a null becomes "null".
                    callback.onPaymentFailure(args[0] + "", args[1] + "");
                }
            }

            if (method.getName().equalsIgnoreCase("onPaymentSuccess")) {
                BrowserLogger.log("Class Name: " + getClass().getCanonicalName() + "onPayment Success" + " UpiWrapper Cb " + args[0]);
                if (config != null)
                    logAnalytics(activity, "trxn_status", "success_transaction", null, a_2.f(config, analyticsParams, "key"), a_2.f(config, analyticsParams, "txnId"));
                // The callback gets both arguments as text, and the branch returns so none of the
                // later names are checked.
                callback.onPaymentSuccess(args[0] + "", args[1] + "");
                return null;
            } else if (method.getName().equalsIgnoreCase("onPaymentTerminate")) {
                if (config != null)
                    logAnalytics(activity, "trxn_status", "onPaymentTerminate", null, a_2.f(config, analyticsParams, "key"), a_2.f(config, analyticsParams, "txnId"));
                BrowserLogger.log("Class Name: " + getClass().getCanonicalName() + "onPaymentTerminate" + " UpiWrapper Cb ");
                callback.onPaymentTerminate();
                return null;

            } else if (method.getName().equalsIgnoreCase("onPaymentOptionInitialisationSuccess")) {
                if (config != null)
                    logAnalytics(activity, "trxn_status", "onPaymentOptionInitialisationSuccess", null, a_2.f(config, analyticsParams, "key"), a_2.f(config, analyticsParams, "txnId"));
                BrowserLogger.log("Class Name: " + getClass().getCanonicalName() + "PAYMENT_OPTION_INIT_SUCCESS");
                CustomBrowserResultData dataResult = new CustomBrowserResultData();
                dataResult.setPaymentOption(PaymentOption.PHONEPE);
                dataResult.setPaymentOptionAvailable(true);
                callback.isPaymentOptionAvailable(dataResult);
                CustomBrowserState.SINGLETON.setPaymentOption(PaymentOption.PHONEPE);
                return null;

            } else if (method.getName().equalsIgnoreCase("onPaymentOptionInitialisationFailure")) {
                if (config != null)
                    logAnalytics(activity, "trxn_status", "onPaymentOptionInitialisationFailure", null, a_2.f(config, analyticsParams, "key"), a_2.f(config, analyticsParams, "txnId"));
                BrowserLogger.log("Class Name: " + getClass().getCanonicalName() + "PAYMENT_OPTION_INIT_FAILURE" + " type>> " + args[1]);
                CustomBrowserResultData paymentOptionData = new CustomBrowserResultData();
                // args[1] is cast to String, so a non-string throws ClassCastException. When it is
                // null or matches no keyword, the removal below receives whatever option the fresh
                // data object reports.
                String description = (String) args[1];
                if (description != null) {
                    BrowserLogger.log("Check description " + description.toLowerCase());
                    // Substring test on the lowercased text, checked in the order tez, ppintent,
                    // sampay. "PPINTENT not installed" becomes "ppintent not installed" and maps
                    // to PHONEPE, while text containing both tez and sampay maps to TEZ.
                    String descLowerCase = description.toLowerCase();
                    if (descLowerCase.contains("tez")) {
                        paymentOptionData.setPaymentOption(PaymentOption.TEZ);
                    } else if (descLowerCase.contains("ppintent")) {
                        paymentOptionData.setPaymentOption(PaymentOption.PHONEPE);
                    } else if (descLowerCase.contains("sampay")) {
                        paymentOptionData.setPaymentOption(PaymentOption.SAMSUNGPAY);
                    }
                }
                //Removing paymentOption from Singleton
                CustomBrowserState.SINGLETON.removePaymentOption(paymentOptionData.getPaymentOption());
                // The option is always reported as unavailable here, with the raw description as
                // the error message.
                paymentOptionData.setPaymentOptionAvailable(false);
                paymentOptionData.setErrorMessage(args[1] + "");
                callback.isPaymentOptionAvailable(paymentOptionData);

                return null;

            } else if (method.getName().equalsIgnoreCase("onVpaEntered")) {

                BrowserLogger.log("Class Name: " + getClass().getCanonicalName() + "Check Validilty upiwrapper cb");
                // The callback gets a new fragment whose verifyVpa builds its own bridge and
                // wrapper instead of reusing this one.
                PackageListDialogFragment dialogFragment = new PackageListDialogFragment();
                callback.onVpaEntered(args[0] + "", dialogFragment);
                return null;
            } else if (method.getName().equalsIgnoreCase("onBackApprove")) {
                BrowserLogger.log("Class Name: " + getClass().getCanonicalName() + "On Back Approve");
                // Back-button events are logged under the user_input key, not trxn_status.
                if (config != null)
                    logAnalytics(activity, "user_input", "back_button_ok", null, a_2.f(config, analyticsParams, "key"), a_2.f(config, analyticsParams, "txnId"));
                callback.onBackApprove();
                return null;
            } else if (method.getName().equalsIgnoreCase("onBackDismiss")) {
                BrowserLogger.log("Class Name: " + getClass().getCanonicalName() + "On Back Dismiss");
                if (config != null)
                    logAnalytics(activity, "user_input", "back_button_cancel", null, a_2.f(config, analyticsParams, "key"), a_2.f(config, analyticsParams, "txnId"));
                callback.onBackDismiss();
                return null;
            } else if (method.getName().equalsIgnoreCase("onBackButton")) {
                BrowserLogger.log("Class Name: " + getClass().getCanonicalName() + "On Back Button");
                // args[0] must be an AlertDialog.Builder; the cast throws ClassCastException
                // otherwise.
                callback.onBackButton((AlertDialog.Builder) args[0]);
                return null;
            }
            return null;
        }
    };

    /**
     * Checks whether the given payment option is available on the device.
     */
    public final void checkPaymentAvailability(Activity activity, String key, String userEmailId, String userPhoneNumber, String paymentType) {
        BrowserLogger.log("paymentType " + paymentType);
        // This local analytics instance is separate from the analytics field that logAnalytics
        // uses.
        BaseAnalytics analytics = AnalyticsFactory2.create(activity);
        // The shared callback replaces the current one only when it is set; otherwise the earlier
        // callback stays.
        if (CustomBrowserState.SINGLETON.getPayuCustomBrowserCallback() != null)
            callback = CustomBrowserState.SINGLETON.getPayuCustomBrowserCallback();
        try {
            // A new wrapper is built on every call and replaces any earlier one. If building
            // fails, upiWrapper keeps its previous value, possibly null, and the next line throws
            // into the catch.
            initUpiWrapper();
            Method m = upiWrapper.getClass().getMethod("checkForPaymentAvailability", Context.class, String.class, String.class, String.class, String.class);
            // Arguments reach the wrapper in the order context, key, phone number, payment type,
            // email.
            m.invoke(upiWrapper, activity, key, userPhoneNumber, paymentType, userEmailId);
            analytics.log(AnalyticsBuilder.build(activity, "cb_loader_type", getClass().getCanonicalName() + "PaymentOptionAvailability", "", Bank.keyAnalytics, Bank.transactionID,""));
        } catch (Exception e) {
            BrowserLogger.log("Class Name: " + getClass().getCanonicalName() + " Exception catch " + e.getMessage());
            analytics.log(AnalyticsBuilder.build(activity, "cb_loader_type", getClass().getCanonicalName() + "PaymentOptionAvailability_notavailable", "", Bank.keyAnalytics, Bank.transactionID,""));
            if (callback != null) {
                CustomBrowserResultData data = new CustomBrowserResultData();
                data.setPaymentOptionAvailable(false);
                data.setErrorMessage(e.getMessage() + "");
                callback.isPaymentOptionAvailable(data);
            }
        }
    }

    /**
     * Builds an event from the application context, passing label both as the label and as the
     * last argument, and logs it. Any exception, such as one from a null context or a null
     * analytics field, is caught and logged only with the key and category.
     */
    public final void logAnalytics(Context context, String key, String category, String label, String merchantKey, String transactionId) {
        try {
            analytics.log(AnalyticsBuilder.build(context.getApplicationContext(), key, category, label,merchantKey, transactionId, label));
        } catch (Exception e) {
            BrowserLogger.log(StringBuilders.newBuilderQuad("Class analyticsLogging: key", key, " value", category, " ").append(e.getMessage()).toString());
        }
    }

    /**
     * Encapsulates initialisation of UpiWrapper class.
     */
    public final void initUpiWrapper() {
        try {
            // Loading by name lets this code run without that class present:
            // ClassNotFoundException is caught below, and upiWrapper keeps its previous value.
            final Class upiClass = UpiWrapperBridge.class.getClassLoader().loadClass("com.payu.upisdk.UpiWrapper");
            Constructor constructor = upiClass.getDeclaredConstructor(new Class[]{
                    InvocationHandler.class
            });
            // Needed so that a non-public constructor can still be called.
            constructor.setAccessible(true);
            // Passing handler routes the wrapper's callbacks into the dispatch above.
            upiWrapper = constructor.newInstance(handler);
            BrowserLogger.log("Class Name: " + getClass().getCanonicalName() + "UpiWrapper Initiated");
        } catch (Exception e) {
            BrowserLogger.log("Class Name: " + getClass().getCanonicalName() + "Exception " + e.getMessage());
        }
    }
}
