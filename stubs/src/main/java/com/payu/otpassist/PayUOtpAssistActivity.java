package com.payu.otpassist;

import android.app.Activity;

/** Stand-in for PayU's OTP assist screen; the polling notification opens it. */
public class PayUOtpAssistActivity extends Activity {
}
