package com.payu.commonui.utils

import android.app.Activity
import android.view.WindowManager

/** Stand-in for PayU's common UI helper: a secure layout keeps the window out of screenshots. */
object CommonUIViewUtils {
    @JvmStatic
    fun updateLayoutSecurity(activity: Activity, secure: Boolean) {
        if (secure) activity.window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        else activity.window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
    }
}
