package com.payu.socketverification.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;

/** Stand-in for PayU's progress dialog: the given layout, or a plain progress bar. */
public class PayUProgressDialog extends Dialog {
    public PayUProgressDialog(Context context, View customLayout) {
        super(context);
        setContentView(customLayout != null ? customLayout : new ProgressBar(context));
    }

    /** PayU's own look; the stand-in keeps the plain dialog. */
    public void setPayUDialogSettings(Context context) {
    }
}
