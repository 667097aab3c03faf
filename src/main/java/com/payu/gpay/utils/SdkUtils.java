/*
 * Static helpers for a payment SDK. One method builds an analytics event as a JSON string from
 * caller values, app and device data and the call stack. A pair of methods shows and dismisses one
 * shared progress dialog kept in a static field. Others read the gateway cookie, turn maps into
 * query strings and back, and load service endpoints from manifest meta-data into the
 * ServiceUrlConfig singleton. The dialog cannot be cancelled by the user, so each
 * showProgressDialog needs a matching dismissProgressDialog. Several helpers catch failures and
 * log or print them instead of throwing.
 */
package com.payu.gpay.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;

import com.payu.gpay.GPay;
import com.payu.socketverification.widgets.PayUProgressDialog;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.StringTokenizer;

import org.json.JSONObject;

public class SdkUtils {
    /**
     * Shared by showProgressDialog and dismissProgressDialog, so only one dialog is tracked at a
     * time; it goes back to null after a dismiss that succeeds.
     */
    public static PayUProgressDialog progressDialog;

    /**
     * Reads the cookies stored for the gateway host and rebuilds them as name=value pairs joined
     * by ';'. For example, 'a=1; b=x=y' splits into 'a=1' and ' b=x=y', and each piece splits once
     * on '=', so 'x=y' stays whole. When no cookie is stored the result is an empty string.
     */
    public static String getCookies() {

        StringBuilder cookieValue =  new StringBuilder();

        try {
            CookieManager c = CookieManager.getInstance();
            String cookie = c.getCookie("https://secure.gateway.example");
            int i = 0;

            if(cookie != null) {
                String cookies[] = cookie.split(";");
                for (i = 0; i < cookies.length; i++) {
                    String keyVal[] = cookies[i].split("=", 2);
                    cookieValue.append(keyVal[0]).append("=").append(keyVal[1]).append(";");
                }
            }

            // Drops the ';' that the loop appended after the last pair.
            if(cookieValue.length() > 0)
                cookieValue = new StringBuilder(cookieValue.substring(0,cookieValue.length() - 1));

        } catch (Exception e) {
            e.printStackTrace();
        }

        return cookieValue.toString();
    }

    /**
     * Returns the event as a JSON string, and logs it first; if an exception escapes the inner
     * handlers it returns '{}'. The event value is URL-encoded as UTF-8, but the key goes in as
     * given. A failed timestamp or version lookup leaves an empty string and does not stop the
     * event.
     */
    public static String buildEventPayload(Context applicationContext, String eventKey, String eventValue,
                                           String merchantKey, String transactionId, String eventType) {

        try {
            JSONObject payload = new JSONObject();
            //get txnId and merchant key

            payload.put("txnid",transactionId );
            payload.put("merchant_key",merchantKey);


            //get event key
            payload.put("event_key",eventKey);

            //get event value
            payload.put("event_value", URLEncoder.encode(eventValue,"UTF-8"));

            //get package name
            payload.put("package_name", applicationContext.getPackageName());

            //timestamp
            String timestamp = "";
            try {
                Date date = new Date(System.currentTimeMillis());
                // No time zone or locale is given, so the stamp uses the device defaults and a
                // 24-hour clock.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                timestamp = sdf.format(date);
            } catch (Exception e) {

                e.printStackTrace();
            }
            payload.put("ts", timestamp);

            //gpay sdk version
            payload.put("gpay_sdk_version", "4.0.1");

            //application version
            PackageInfo pInfo = null;
            String version = "";
            try {
                // Looks up the host app's own package; if the name is not found, the version stays
                // an empty string.
                pInfo = applicationContext.getPackageManager().getPackageInfo(applicationContext.getPackageName(), 0);
                version = pInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {

                e.printStackTrace();
            }
            payload.put("application_version", version);

            //static severity
            payload.put("event_severity","low");
            //static platform
            payload.put("sdk_name","gpay");
            payload.put("platform","android");
            //static event type
            payload.put("event_type",eventType);


            // Optional values read from static fields on GPay; each is added only when non-empty,
            // so otherwise its key is absent.
            if(!TextUtils.isEmpty(GPay.cb_version_name)){
                payload.put("cb_version_name", GPay.cb_version_name);
            }

            if(!TextUtils.isEmpty(GPay.upi_sdk_version)){
                payload.put("upi_sdk_version", GPay.upi_sdk_version+"");
            }

            String app_version = "";


            try {
                PackageInfo pappInfo = applicationContext.getPackageManager().getPackageInfo(
                        applicationContext.getPackageName(), 0);
                app_version = pappInfo.versionName;

            } catch(PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            payload.put("application_version", app_version);

            // Frames run from innermost at index 0 to outermost. Keeping the last frame whose
            // class name starts with the package prefix therefore gives the outermost such caller.
            StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
            StackTraceElement sdkIntegrationStackElement = null;


            for(int i = 0; i < stackTraceElements.length; i++) {
                StackTraceElement stackTraceElement = stackTraceElements[i];
                if(stackTraceElement.getClassName().startsWith("com.payu")) {
                    sdkIntegrationStackElement = stackTraceElement;
                }
            }

            if(sdkIntegrationStackElement != null) {
                payload.put("sdkIntegration", sdkIntegrationStackElement.getClassName());
            } else {
                // org.json removes a key that is put with a null value, so with no match the key
                // is left out of the payload.
                payload.put("sdkIntegration", null);
            }

            stackTraceElements = Thread.currentThread().getStackTrace();
            StackTraceElement originStackElement = null;
            // Breaking on the first match gives the innermost frame under the prefix, the other
            // end from the scan above.
            for(int i = 0; i < stackTraceElements.length; i++) {
                StackTraceElement stackTraceElement = stackTraceElements[i];
                if(stackTraceElement.getClassName().startsWith("com.payu")) {
                    originStackElement = stackTraceElement;
                    break;
                }
            }
            if(originStackElement!= null) {
                payload.put("originSDK", originStackElement.getClassName());
            } else {
                payload.put("originSDK", null);
            }

            String manufacturer =  Build.MANUFACTURER.toUpperCase();
            String model = Build.MODEL;
            int osVersion = Build.VERSION.SDK_INT;

            //fetch total memory
            long totalSize; // total size of RAM

            ActivityManager actManager = (ActivityManager) applicationContext.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
            actManager.getMemoryInfo(memInfo);
            long totalMem = memInfo.totalMem;
            // Converts bytes to whole mebibytes by integer division; for example, 4294967296 bytes
            // gives 4096.
            totalSize = totalMem/(1048576L);

            //fetch available memory
            int availableSize = 0; // in mb
            ActivityManager activityManager = (ActivityManager) applicationContext.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(mi);
            long megs = (mi.availMem)/(1048576L);
            availableSize = (int)megs;

            // Integer percentage, truncated. With 1024 MB available of 4096 MB, 102400 / 4096 =
            // 25.
            int freePercent = (int)((availableSize * 100) / totalSize);
            // Produces the form MAKER(model)_Android(sdkInt)_Memory(25% Free), with the
            // manufacturer uppercased.
            payload.put("device_details", manufacturer+"("+model+")"+"_"+"Android"+"("+osVersion+")"+"_"+"Memory"+"("+freePercent+"%"+" Free)");
            GPayLogger.log(payload.toString());
            return  payload.toString();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return  "{}";
    }

    /**
     * Appends each entry as key=value followed by '&', then cuts the text at the last '&'. For
     * example, {a=1, b=2} becomes 'a=1&b=2' or 'b=2&a=1', because HashMap order is not fixed.
     * Nothing is URL-encoded, so parseQueryString reverses this only when no key contains '=' and
     * no key or value contains '&'.
     */
    public static String toQueryString(HashMap postParamMap) {
        StringBuilder postData = new StringBuilder();
        for (Object key : postParamMap.keySet()) {
            postData.append(key);
            postData.append("=");
            postData.append(postParamMap.get(key));
            postData.append("&");
        }
        String queryData = postData.toString();
        queryData = queryData.substring(0, queryData.lastIndexOf("&"));
        return queryData;
    }

    /**
     * A null activity returns without touching the dialog; a finishing or destroyed activity still
     * has its dialog dismissed, so teardown code can release the window.
     */
    public static void dismissProgressDialog(Activity activity) {
        WeakReference<Activity> activityWeakReference = new WeakReference<>(activity);

        if (activityWeakReference.get() == null) {
            return;
        }

        // The activity only decides whether anything happens: the shared dialog is dismissed
        // whichever activity owns it. The field is cleared only after dismiss returns, so after a
        // caught exception it still holds the dialog.
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
                progressDialog = null;
            } catch (IllegalArgumentException | WindowManager.BadTokenException e) {
                if (e.getMessage() != null) {
                    GPayLogger.log("Catched Exception " + e.getMessage());
                }
            }

        }

    }

    /**
     * Does nothing for a null, finishing or destroyed activity. A dialog owned by a different
     * activity is replaced by a new one bound to this activity. Errors thrown by show are logged
     * and swallowed, and the field stays set.
     */
    public static void showProgressDialog(Activity activity, View customLayout) {
        WeakReference<Activity> activityWeakReference = new WeakReference<>(activity);

        if (activityWeakReference.get() == null || activityWeakReference.get().isFinishing() || activityWeakReference.get().isDestroyed()) {
            return;
        }

        // An existing dialog of this activity is reused as is, so customLayout only takes effect
        // when the dialog is first created.
        if (progressDialog == null || progressDialog.getOwnerActivity() != activityWeakReference.get()) {
            progressDialog = new PayUProgressDialog(activityWeakReference.get(), customLayout);
            progressDialog.setOwnerActivity(activityWeakReference.get());
        }

        if (customLayout == null) {
            // Without a custom layout, the dialog's default settings are applied again on every
            // call, including when the dialog is reused.
            progressDialog.setPayUDialogSettings(activityWeakReference.get());
        }

        // The back key and touches outside the dialog cannot close it, so it goes away only
        // through dismissProgressDialog.
        progressDialog.setCancelable(false);
        try {
            progressDialog.show();
        } catch (IllegalStateException | WindowManager.BadTokenException e) {
            if (e.getMessage() != null) {
                GPayLogger.log("Catched Exception " + e.getMessage());
            }
        }
    }

    /**
     * Reads two base URLs from the app's manifest meta-data, with built-in hosts as defaults,
     * appends fixed paths and stores both in the ServiceUrlConfig singleton. If the package lookup
     * fails, the singleton is left unchanged.
     */
    public static void loadServiceUrls(Activity activity) {
        try {
            ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = ai.metaData;
            // An app with no meta-data gets a null bundle; an empty bundle makes both getString
            // calls return their defaults.
            if (metaData == null) metaData = new Bundle();
            String serviceUrl = metaData.getString("payu_web_service_url", "https://info.gateway.example") + "/merchant/postservice.php?form=2";
            String postUrl = metaData.getString("payu_post_url", "https://secure.gateway.example") + "/_payment";
            ServiceUrlConfig.SINGLETON.setWebServiceUrl(serviceUrl);
            ServiceUrlConfig.SINGLETON.setPostUrl(postUrl);
        } catch (PackageManager.NameNotFoundException e) {
            GPayLogger.log("Exception metadata " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Splits on '&', then splits each token once on '='. Null input gives an empty map.
     * StringTokenizer skips empty tokens, so 'a=1&&b=2' yields two entries. A repeated key keeps
     * its last value, and nothing is URL-decoded.
     */
    public static HashMap parseQueryString(String data) {
        HashMap params = new HashMap();
        if (data != null) {
            StringTokenizer st = new StringTokenizer(data, "&");

            GPayLogger.log("Tokens count " + st.countTokens());

            while (st.hasMoreTokens()) {
                String token = st.nextToken();

                String split[] = token.split("=", 2);
                if (split != null && split.length > 0) {
                    String key = split[0];
                    if (key != null) {
                        // "a" maps to an empty value, and "a=b=c" keeps "b=c".
                        params.put(key, split.length > 1 ? split[1] : "");
                    }
                }
            }
        }

        return params;
    }


}
