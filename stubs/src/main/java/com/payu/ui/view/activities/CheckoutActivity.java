/*
 * Sets the AppCompat light theme without an action bar before the activity is created, then takes
 * its CheckoutViewModel from a ViewModelProvider; the views are public fields that stay null until
 * a caller assigns them, and the methods that touch a view skip it when null, showing or hiding it
 * as VISIBLE or GONE.
 */
package com.payu.ui.view.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.payu.base.models.BottomSheetType;
import com.payu.base.models.PaymentOption;
import com.payu.ui.model.utils.Utils;
import com.payu.ui.model.widgets.RoundedCornerBottomSheet;
import com.payu.ui.viewmodel.CheckoutViewModel;

import java.util.Stack;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Stand-in for PayU CheckoutPro's checkout screen, the host of its sheets and fragments: the views,
 * sheets and state that its observers and listeners reach, and the few layout steps they ask for.
 * The views are whatever the caller puts in these fields.
 */
public class CheckoutActivity extends AppCompatActivity {
    public CheckoutViewModel viewModel;
    public final Stack<Object> fragmentStack = new Stack<>();
    public String latestValue;
    public String phoneNumber = "";
    public String loginIdentifier;
    public Boolean verifyOtpFlag;
    public PaymentOption selectedPaymentOption;
    public Function0<Unit> postVerifyAction;

    public RoundedCornerBottomSheet bottomSheet;
    public RoundedCornerBottomSheet secondaryBottomSheet;
    public BottomSheetDialogFragment activeBottomSheet;
    public DialogFragment bottomSheetDialog;
    public int bottomSheetId;
    public BottomSheetType bottomSheetType;
    public boolean isBottomSheetSuppressed;

    public View mainLayout, toolbarLayout, headerLayout, headerView, loadingView, overlayView, couponView,
            merchantLogoContainer, optionalView, inputGroup, resultGroup, otpInputGroup, verifyingOtpGroup,
            otpReadingView, actionButton, ivClearPhone;
    public TextView titleTextView, subtitleTextView, headerTextView, detailTextView, messageTextView,
            transactionMessageTextView, resultTextView, resendOtpText, resendOtpTextView, otpErrorText,
            otpValidationText, verifyOtpDescTextView, tvOtpDescription, tvPhoneError, amountTextView;
    public ImageView headerImageView, headerIconView, secondaryIconView, extraIconView;
    public EditText otpEditText, etPhoneNumber, cvvEditText;
    public ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        super.onCreate(savedInstanceState);
        viewModel = new ViewModelProvider(this).get(CheckoutViewModel.class);
    }

    /**
     * Ignores its flag and dismisses only bottomSheet, leaving secondaryBottomSheet and
     * activeBottomSheet as they are.
     */
    public void closeBottomSheet(boolean fromOtpSheet) {
        if (bottomSheet != null) bottomSheet.dismiss();
        bottomSheet = null;
    }

    public void applyStatusBarColor(int color) {
        getWindow().setStatusBarColor(color);
    }

    /** Back to the main layout: the OTP parts hide. */
    public void resetLayout(View main) {
        if (main != null) main.setVisibility(View.VISIBLE);
        setVisible(otpInputGroup, false);
        setVisible(verifyingOtpGroup, false);
    }

    public void refreshLayout(View main) {
        if (main != null) main.requestLayout();
    }

    /** The OTP input shows (true) or hides; the action runs after a verified OTP. */
    public void toggleOtpLayout(Boolean show, View main, Function0<Unit> postVerifyAction) {
        setVisible(otpInputGroup, Boolean.TRUE.equals(show));
        this.postVerifyAction = postVerifyAction;
    }

    /** The amount to pay for the option, e.g. 850.0 as ₹850.00. */
    public void updateAmount(PaymentOption option, Double amount, boolean hideIcon) {
        if (amountTextView != null) amountTextView.setText(Utils.getFormattedAmount(amount, this));
    }

    public void handleEvent(boolean close) {
        if (close) closeBottomSheet(false);
    }

    public void showLoader(boolean show) {
        setVisible(loadingView, show);
    }

    public void hideLoader() {
        setVisible(loadingView, false);
    }

    public void setProgressVisible(boolean visible) {
        setVisible(progressBar, visible);
    }

    private static void setVisible(View view, boolean visible) {
        if (view != null) view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
