package com.payu.ui.view.customViews;

import android.widget.TextView;

import java.util.regex.Pattern;

/**
 * Stand-in for PayU CheckoutPro's input dialog field: the field, its submit view, the pattern an
 * email must match, and the values typed into its first or second field.
 */
public class CardInputView {
    public TextView inputField;
    public TextView submitView;
    public Pattern pattern;
    public boolean isFirstField;
    public String firstValue;
    public String secondValue;
}
