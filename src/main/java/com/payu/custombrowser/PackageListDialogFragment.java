/*
 * Forwards a VPA check to the UPI wrapper object by reflection. verifyVpa builds a new bridge,
 * gives it the shared browser callback when one is set, creates the wrapper if needed and invokes
 * the wrapper's verifyVpa(String) method. Any failure is only logged.
 */
package com.payu.custombrowser;

import com.payu.custombrowser.bean.CustomBrowserState;
import com.payu.custombrowser.util.BrowserLogger;
import com.payu.custombrowser.wrapper.UpiWrapperBridge;

import java.lang.reflect.Method;

public class PackageListDialogFragment {

    public void verifyVpa(String vpa) {
        UpiWrapperBridge upiWrapperBridge = new UpiWrapperBridge();
        try {
            BrowserLogger.log("Class Name: " + UpiWrapperBridge.class.getCanonicalName() + "verifyVpa called with Hash" + vpa);
            if (CustomBrowserState.SINGLETON.getPayuCustomBrowserCallback() != null)
                upiWrapperBridge.callback = CustomBrowserState.SINGLETON.getPayuCustomBrowserCallback();
            // initUpiWrapper logs and swallows its own errors, so upiWrapper can stay null;
            // getClass then throws, and the catch below logs it.
            if (upiWrapperBridge.upiWrapper == null) upiWrapperBridge.initUpiWrapper();
            Method m = upiWrapperBridge.upiWrapper.getClass().getMethod("verifyVpa", String.class);
            // Lookup or invocation errors, including those thrown inside the wrapper's method,
            // fall through to the same catch.
            m.invoke(upiWrapperBridge.upiWrapper, vpa);
        } catch (Exception e) {
            BrowserLogger.log("Class Name: " + UpiWrapperBridge.class.getCanonicalName() + "Exception make payment " + e.getMessage());
            BrowserLogger.log("Class Name: " + UpiWrapperBridge.class.getCanonicalName() + "Cause make payment " + e.getCause());
        }
    }
}
