/*
 * Handles the back key on the quick-pay checkout dialog by either cancelling the payment at once
 * or asking the view model to show a cancel-confirmation layout. The choice depends on the
 * exit-confirmation flag in the config held by the singleton initializer's API layer. When there
 * is no API layer or no config, the confirmation path is taken. The cancel path is the same
 * sequence as action 0 of CheckoutClickListener.
 */
package com.payu.ui.view.customViews;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.payu.base.models.BaseApiLayer;
import com.payu.base.models.BaseConfig;
import com.payu.ui.R;
import com.payu.ui.SdkUiInitializer;
import com.payu.ui.model.listeners.PayUCheckoutProListener;
import com.payu.ui.model.utils.AnalyticsUtils;
import com.payu.ui.model.utils.CPCallbackType;
import com.payu.ui.viewmodel.CheckoutViewModel;

import java.util.Stack;

import kotlin.Pair;

/**
 * Interface implementation of back key press
 */
@SuppressWarnings("ResultOfMethodCallIgnored")
public final class BackKeyListener implements DialogInterface.OnKeyListener {

    public final QuickPayBottomSheet checkoutView;

    public BackKeyListener(QuickPayBottomSheet checkoutView) {

        this.checkoutView = checkoutView;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

        // Only the key-down half of a back press is handled, so a single press does not run the
        // cancel or confirmation twice, once for down and once for up.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {

            CheckoutViewModel viewModel = checkoutView.getViewModel();

            // Without a view model the press is ignored, though it is still reported as unhandled
            // below.
            if (viewModel != null) {

                Stack stack = checkoutView.getStack();
                SdkUiInitializer sdkUiInitializer = SdkUiInitializer.INSTANCE;
                BaseApiLayer apiLayer = sdkUiInitializer.getApiLayer();
                BaseConfig config = null;
                if (apiLayer != null) {
                    config = apiLayer.getConfig();
                }
                // The direct cancel needs a config that explicitly turns the exit confirmation
                // off; a missing config falls through to the confirmation branch.
                if (config != null && !config.getShowExitConfirmationOnCheckoutScreen()) {

                    if (stack != null && !stack.isEmpty()) {
                        // Drops the top entry of the sheet's navigation stack; a null or empty
                        // stack is left alone.
                        stack.pop();
                    }

                    BaseApiLayer apiLayer1 = sdkUiInitializer.getApiLayer();
                    if (apiLayer1 != null) {
                        apiLayer1.reset();
                    }
                    // The three events are set in cancel, reset, close order, and only after the
                    // API layer has been reset.
                    viewModel.cancelLiveData.setValue(true);
                    viewModel.resetLiveData.setValue(true);
                    viewModel.closeLiveData.setValue(true);

                    // The Cancel callback event is logged against the view model's transaction id
                    // before the registered checkout listener is told of the cancel.
                    AnalyticsUtils.INSTANCE.logCPCallbackEventKibana(viewModel.transactionId, CPCallbackType.Cancel);
                    PayUCheckoutProListener checkoutProListener = sdkUiInitializer.getCheckoutProListener();
                    if (checkoutProListener != null) {
                        checkoutProListener.onPaymentCancel(false);
                    }
                } else {
                    viewModel.confirmationLiveData.setValue(new Pair<>(R.layout.payu_cancel_payment_confirmation, null));
                }
            }
        }
        // Returning false leaves the event unconsumed, so the dialog's own back handling still
        // runs after this.
        return false;
    }
}
