/*
 * Click handler for the quick-pay checkout sheet whose behaviour is chosen by the integer action
 * given at construction. Action 0 applies the same cancel-or-confirm logic as the back key. Action
 * 1 only closes the sheet through the view model. Any other value cancels unconditionally, without
 * consulting the exit-confirmation config. Each path does nothing when the sheet has no view
 * model.
 */
package com.payu.ui.view.customViews;

import android.view.View;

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
 * Interface implementation on click listeners for checkout view
 */
@SuppressWarnings({"ResultOfMethodCallIgnored", "unused"})
public final class CheckoutClickListener implements View.OnClickListener {

    public final QuickPayBottomSheet checkoutView;

    // Selects the onClick branch: 0 is a cancel with an optional confirmation, 1 is a close only,
    // and any other value is a forced cancel.
    public final int clickAction;

    public CheckoutClickListener(QuickPayBottomSheet checkoutView, int action) {

        clickAction = action;

        this.checkoutView = checkoutView;
    }

    @Override
    public void onClick(View view) {

        switch (clickAction) {
            case 0:
                // Mirrors BackKeyListener.onKey: a config that turns off exit confirmation cancels
                // at once; otherwise, including when there is no API layer or no config, the
                // confirmation layout is requested.
                CheckoutViewModel viewModel = checkoutView.getViewModel();

                if (viewModel != null) {

                    Stack stack = checkoutView.getStack();
                    SdkUiInitializer sdkUiInitializer = SdkUiInitializer.INSTANCE;
                    BaseApiLayer apiLayer = sdkUiInitializer.getApiLayer();
                    BaseConfig config = null;
                    if (apiLayer != null) {
                        config = apiLayer.getConfig();
                    }
                    if (config != null && !config.getShowExitConfirmationOnCheckoutScreen()) {

                        if (stack != null && !stack.isEmpty()) {
                            // The top navigation entry is popped before the reset, and this is
                            // skipped when the stack is null or empty.
                            stack.pop();
                        }

                        BaseApiLayer apiLayer1 = sdkUiInitializer.getApiLayer();
                        if (apiLayer1 != null) {
                            apiLayer1.reset();
                        }
                        // Events fire in cancel, reset, close order, after the API layer reset,
                        // and before analytics and the listener callback.
                        viewModel.cancelLiveData.setValue(true);
                        viewModel.resetLiveData.setValue(true);
                        viewModel.closeLiveData.setValue(true);

                        AnalyticsUtils.INSTANCE.logCPCallbackEventKibana(viewModel.transactionId, CPCallbackType.Cancel);
                        PayUCheckoutProListener checkoutProListener = sdkUiInitializer.getCheckoutProListener();
                        if (checkoutProListener != null) {
                            checkoutProListener.onPaymentCancel(false);
                        }
                    } else {
                        // Requests the cancel-confirmation layout instead of cancelling; the
                        // second element of the pair is null.
                        viewModel.confirmationLiveData.setValue(new Pair<>(R.layout.payu_cancel_payment_confirmation, null));
                    }
                }

                break;
            case 1:
                CheckoutViewModel viewModel1 = checkoutView.getViewModel();

                if (viewModel1 != null) {
                    // Only closes the sheet: there is no stack pop, API reset, analytics event or
                    // cancel callback, so the payment is not reported as cancelled on this path.
                    viewModel1.closeLiveData.setValue(true);
                }

                break;
            default:
                // Forced cancel: unlike action 0 it never shows the confirmation, and here the
                // stack is popped before the API layer is looked up.
                CheckoutViewModel viewModel2 = checkoutView.getViewModel();

                if (viewModel2 != null) {

                    Stack stack = checkoutView.getStack();

                    if (stack != null && !stack.isEmpty()) {
                        stack.pop();
                    }
                    SdkUiInitializer sdkUiInitializer = SdkUiInitializer.INSTANCE;
                    BaseApiLayer apiLayer = sdkUiInitializer.getApiLayer();
                    if (apiLayer != null) {
                        apiLayer.reset();
                    }

                    viewModel2.cancelLiveData.setValue(true);
                    viewModel2.resetLiveData.setValue(true);
                    viewModel2.closeLiveData.setValue(true);

                    // Same ordering as action 0: the analytics Cancel event is logged first, then
                    // the registered checkout listener is notified if one exists.
                    AnalyticsUtils.INSTANCE.logCPCallbackEventKibana(viewModel2.transactionId, CPCallbackType.Cancel);
                    PayUCheckoutProListener checkoutProListener = sdkUiInitializer.getCheckoutProListener();
                    if (checkoutProListener != null) {
                        checkoutProListener.onPaymentCancel(false);
                    }
                }
                break;
        }
    }
}
