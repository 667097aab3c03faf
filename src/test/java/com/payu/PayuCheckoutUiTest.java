/*
 * Robolectric tests that drive the checkout screen's bottom sheets, dialogs and LiveData observers
 * on a real CheckoutActivity and check the views they change. Most tests build the activity,
 * install an API layer on SdkUiInitializer, then push data through a MutableLiveData or the
 * activity's CheckoutViewModel2. They advance the main looper by hand, so posted and delayed work
 * runs at a chosen moment. The last two tests use the custom browser instead and catch its answers
 * on a callback set on the CustomBrowserState singleton. SdkUiInitializer, InternalConfig and
 * CustomBrowserState hold shared static state, so each test sets what it reads before acting.
 */
package com.payu;

import static com.payu.PayuTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Paint;
import android.content.pm.PackageInfo;
import android.os.Looper;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;

import com.payu.base.models.BaseApiLayer;
import com.payu.custombrowser.Bank;
import com.payu.custombrowser.PackageListDialogFragment;
import com.payu.custombrowser.PayUCustomBrowserCallback;
import com.payu.custombrowser.bean.CustomBrowserResultData;
import com.payu.custombrowser.bean.CustomBrowserState;
import com.payu.custombrowser.wrapper.UpiWrapperBridge;
import com.payu.base.models.BaseConfig;
import com.payu.base.models.InternalConfig;
import com.payu.base.models.OlwPaymentOption;
import com.payu.base.models.PayUPaymentParams;
import com.payu.base.models.PaymentOption;
import com.payu.base.models.PaymentType;
import com.payu.base.models.SelectedOfferInfo;
import com.payu.standin.PayuServerStandIn;
import com.payu.ui.R;
import com.payu.ui.SdkUiInitializer;
import com.payu.ui.model.models.EnterMPinData;
import com.payu.ui.model.models.ToolTipModel;
import com.payu.ui.model.models.SimpleStatusBottomSheetData;
import com.payu.ui.view.activities.CheckoutActivity;
import com.payu.ui.view.customViews.OfferAppliedDialog;
import com.payu.ui.view.fragments.handlers.CardViews;
import com.payu.ui.view.fragments.handlers.InputErrorObserver;
import com.payu.ui.view.fragments.handlers.ToolTipObserver;
import com.payu.ui.view.fragments.handlers.InputFieldViews;
import com.payu.ui.view.fragments.handlers.PaymentFormViews;
import com.payu.ui.view.fragments.handlers.VisibilityObserver;
import com.payu.ui.view.fragments.wallet.MPinStatusFragment;
import com.payu.ui.view.fragments.wallet.WalletMPinFragment;
import com.payu.ui.viewmodel.CheckoutViewModel2;
import com.payu.ui.viewmodel.Event;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The checkout UI's observers and sheets on the stand-in checkout activity. */
@RunWith(RobolectricTestRunner.class)
public class PayuCheckoutUiTest {

    @Test
    public void statusSheetClosesThenPaysWhenTheBalanceCoversTheAmount() {
        // setup() takes the activity through create, start and resume, so a sheet can be shown on
        // its fragment manager right away.
        CheckoutActivity activity = Robolectric.buildActivity(CheckoutActivity.class).setup().get();
        // A provider scoped to the activity hands back the same view model to every caller using
        // that activity as owner, which is how the test reads the step the sheet posts.
        CheckoutViewModel2 viewModel = new ViewModelProvider(activity).get(CheckoutViewModel2.class);
        // The amount of 100 equals the wallet balance of 100 set below, which is the covering case
        // the test name describes.
        SdkUiInitializer.setApiLayer(new BaseApiLayer(new PayUPaymentParams("100"), null));
        OlwPaymentOption wallet = new OlwPaymentOption();
        wallet.balance = "100";

        MPinStatusFragment sheet = new MPinStatusFragment();
        // The 1000 here matches the 1000 ms the looper is advanced by below, after which the step
        // reads pay.
        sheet.setData(new SimpleStatusBottomSheetData("MPIN set", "Your wallet is ready",
                android.R.drawable.ic_dialog_info, android.R.color.white, 1000, true, wallet, null));
        sheet.show(activity.getSupportFragmentManager(), "status");
        // idle() runs only work that is due now, so the delayed step has not fired yet and the
        // value is still null.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, viewModel.getWalletStep().getValue());

        // Moving the paused clock forward by exactly 1000 ms lets the delayed work run, and it
        // posts the step pay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("pay", viewModel.getWalletStep().getValue());
    }

    @Test
    public void statusSheetOfAClosedScreenNeitherClosesNorPaysLater() {
        // The controller is kept, not just the activity, so the test can take the screen through
        // pause, stop and destroy.
        org.robolectric.android.controller.ActivityController<CheckoutActivity> screen =
                Robolectric.buildActivity(CheckoutActivity.class).setup();
        CheckoutViewModel2 viewModel = new ViewModelProvider(screen.get()).get(CheckoutViewModel2.class);
        MPinStatusFragment sheet = new MPinStatusFragment();
        sheet.setData(new SimpleStatusBottomSheetData("MPIN set", "Your wallet is ready",
                android.R.drawable.ic_dialog_info, android.R.color.white, 1000, true, new OlwPaymentOption(), null));
        sheet.show(screen.get().getSupportFragmentManager(), "status");
        shadowOf(Looper.getMainLooper()).idle();

        // The screen is destroyed before the 1000 ms pass; the step staying null afterwards shows
        // the pending close and pay are dropped once the host is gone.
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertNull(viewModel.getWalletStep().getValue());
    }

    @Test
    public void fieldErrorsAndTheFooterFollowTheirLiveData() {
        CheckoutActivity activity = Robolectric.buildActivity(CheckoutActivity.class).setup().get();
        // Only the config is given here; its colour #112233 comes back as the opaque 0xFF112233 on
        // the footer's background.
        SdkUiInitializer.setApiLayer(new BaseApiLayer(null, new BaseConfig("#112233")));
        TextView errorText = new TextView(activity);
        InputFieldViews field = new InputFieldViews(new EditText(activity), new View(activity), errorText);
        MutableLiveData<String> error = new MutableLiveData<>();
        error.observe(activity, new InputErrorObserver(field, activity, 0));
        // A non-null message shows the error view with that text, and null sets it to GONE rather
        // than INVISIBLE, so the layout gives the space back.
        error.setValue("Invalid card number");
        assertEquals(View.VISIBLE, errorText.getVisibility());
        assertEquals("Invalid card number", errorText.getText().toString());
        error.setValue(null);
        assertEquals(View.GONE, errorText.getVisibility());

        View footer = new View(activity);
        MutableLiveData<Boolean> showFooter = new MutableLiveData<>();
        // Only the first PaymentFormViews slot, the footer, is filled; the observer is expected to
        // work with the other slots null for both true and false.
        showFooter.observe(activity, new VisibilityObserver(new PaymentFormViews(footer, null, null, null, null), activity));
        showFooter.setValue(true);
        assertEquals(View.VISIBLE, footer.getVisibility());
        assertEquals(0xFF112233, ((ColorDrawable) footer.getBackground()).getColor());
        showFooter.setValue(false);
        assertEquals(View.GONE, footer.getVisibility());
    }

    @Test
    public void offerDialogTakesTheDiscountOffTheChargedAmountAndTellsOfABetterOffer() {
        CheckoutActivity activity = Robolectric.buildActivity(CheckoutActivity.class).setup().get();
        SdkUiInitializer.setApiLayer(new BaseApiLayer(new PayUPaymentParams("1000"), null));
        SelectedOfferInfo best = new SelectedOfferInfo();
        best.setTotalInstantDiscount(100.0);
        best.setOfferMap(new HashMap<>());
        best.getOfferMap().put("BANK10", new SelectedOfferInfo());
        SelectedOfferInfo picked = new SelectedOfferInfo();
        picked.setOfferKey("FLAT50");
        // InternalConfig is a shared singleton, so the best offer and the user's pick set here are
        // exactly what the dialog reads.
        InternalConfig.INSTANCE.setSelectedOfferInfo(best);
        // The user's pick, FLAT50, is not the key held in the best offer's map, BANK10; with these
        // values the dialog shows its not-applied line.
        InternalConfig.INSTANCE.setUserSelectedOfferInfo(picked);
        // a charge of 118 with 18 GST at 18%: 1000 + 100 + 18 = 1118, less the 100 discount
        PaymentOption card = new PaymentOption("HDFC", 118.0, 18.0, 18.0, null, null);

        // The dialog opens at once, so ShadowDialog can fetch it as the latest dialog without
        // idling the looper.
        new OfferAppliedDialog(activity).showOfferAppliedDialog(card);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView payable = dialog.findViewById(R.id.tvPayableAmount);
        // The base amount from the payment params is shown struck through.
        assertEquals("₹1000.00", payable.getText().toString());
        assertEquals(Paint.STRIKE_THRU_TEXT_FLAG, payable.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
        // The asserted 1018.00 equals 1000 + 118 − 100: the amount, plus the card's charge, less
        // the instant discount.
        assertEquals("₹1018.00", ((TextView) dialog.findViewById(R.id.tvDiscountedAmt)).getText().toString());
        assertEquals("You save ₹100.00", ((TextView) dialog.findViewById(R.id.tvBestOfferDiscount)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tvtOfferNotApplied).getVisibility());
        // Showing the dialog also clears the user's pick from InternalConfig.
        assertNull(InternalConfig.INSTANCE.getUserSelectedOfferInfo());

        // Fifteen seconds on the paused clock is enough for the dialog's own timer to close it; no
        // tap is made.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void mPinSheetPaysOnAFullMPinAndClearsItOnAnError() {
        CheckoutActivity activity = Robolectric.buildActivity(CheckoutActivity.class).setup().get();
        CheckoutViewModel2 viewModel = new ViewModelProvider(activity).get(CheckoutViewModel2.class);
        // A bare API layer is enough, as the balance and button text come from the EnterMPinData.
        SdkUiInitializer.setApiLayer(new BaseApiLayer());
        PaymentOption wallet = new PaymentOption();
        wallet.setPaymentType(PaymentType.WALLET);
        AtomicInteger paid = new AtomicInteger();
        WalletMPinFragment sheet = new WalletMPinFragment();
        // 250.0 is the balance shown, 4 matches the MPIN length at which the button turns on
        // below, and the first of the three lambdas is the pay action counted by paid.
        sheet.setMPinData(new EnterMPinData(wallet, "PayU wallet", null, 250.0, null, "MPIN", 4, "Pay", "Forgot?",
                null, false, false, false, () -> { paid.incrementAndGet(); return Unit.INSTANCE; },
                () -> Unit.INSTANCE, () -> Unit.INSTANCE));
        sheet.show(activity.getSupportFragmentManager(), "mpin");
        // Idling lets the fragment transaction commit, so requireView() returns the inflated
        // sheet.
        shadowOf(Looper.getMainLooper()).idle();

        View view = sheet.requireView();
        assertEquals("₹250.00", ((TextView) view.findViewById(R.id.tvBalanceAmount)).getText().toString());
        EditText mPin = view.findViewById(R.id.etNumberField);
        View pay = view.findViewById(R.id.btnAction);
        // Three digits keep pay disabled and the fourth enables it.
        mPin.setText("123");
        assertFalse(pay.isEnabled());
        mPin.setText("1234");
        assertTrue(pay.isEnabled());
        // One click runs the pay lambda exactly once.
        pay.performClick();
        assertEquals(1, paid.get());

        // The error is posted through the activity's view model; the sheet shows it, empties the
        // MPIN field and so turns pay off again.
        viewModel.getErrorLiveData().setValue(new Event<>("Wrong MPIN"));
        TextView error = view.findViewById(R.id.etError);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals("Wrong MPIN", error.getText().toString());
        assertEquals("", mPin.getText().toString());
        assertFalse(pay.isEnabled());
        // Hiding progress sets the progress overlay to GONE.
        viewModel.getHideProgressLiveData().setValue(true);
        assertEquals(View.GONE, view.findViewById(R.id.llProgressScreen).getVisibility());
    }

    @Test
    public void cardNumberErrorFollowsItsLiveDataAndTheTipOpensOnItsModel() {
        CheckoutActivity activity = Robolectric.buildActivity(CheckoutActivity.class).setup().get();
        TextView numberError = new TextView(activity);
        View tipIcon = new View(activity);
        // The icon is made the activity's content so that it is attached to a window and a popup
        // can be anchored on it.
        activity.setContentView(tipIcon);
        CardViews views = new CardViews(new View(activity), numberError, tipIcon, null, null, null);
        MutableLiveData<String> error = new MutableLiveData<>();
        error.observe(activity, new ToolTipObserver(activity, views, 0));
        // An empty message still shows the error view; only null hides it.
        error.setValue("");
        assertEquals(View.VISIBLE, numberError.getVisibility());
        error.setValue(null);
        assertEquals(View.GONE, numberError.getVisibility());

        MutableLiveData<ToolTipModel> tip = new MutableLiveData<>();
        // A second observer, built with 4, follows the ToolTipModel data instead; before a model
        // is posted, no popup exists.
        tip.observe(activity, new ToolTipObserver(activity, views, 4));
        assertNull(shadowOf(activity.getApplication()).getLatestPopupWindow());
        tip.setValue(new ToolTipModel("What is CVV?", "The three digits on the back", null));
        // Posting a model opens a popup window, which the application shadow records.
        assertNotNull(shadowOf(activity.getApplication()).getLatestPopupWindow());
    }

    @Test
    public void upiBridgeTellsTheMerchantWhetherTheUpiAppIsThere() {
        CheckoutActivity activity = Robolectric.buildActivity(CheckoutActivity.class).setup().get();
        List<CustomBrowserResultData> results = new ArrayList<>();
        // Each availability check reports through this singleton callback, so the list gets one
        // entry per check.
        CustomBrowserState.SINGLETON.setPayuCustomBrowserCallback(new PayUCustomBrowserCallback() {
            @Override
            public void isPaymentOptionAvailable(CustomBrowserResultData data) {
                results.add(data);
            }
        });
        // The first check runs before the package is installed, so its answer is not available.
        new UpiWrapperBridge().checkPaymentAvailability(activity, "key", "a@b.c", "9999999999", "Tez");
        PackageInfo googlePay = new PackageInfo();
        googlePay.packageName = "com.google.android.apps.nbu.paisa.user";
        // Registers the package with the shadow package manager so that the second Tez check finds
        // it.
        shadowOf(activity.getPackageManager()).installPackage(googlePay);
        new UpiWrapperBridge().checkPaymentAvailability(activity, "key", "a@b.c", "9999999999", "Tez");

        assertEquals(2, results.size());
        assertEquals(com.payu.custombrowser.util.PaymentOption.TEZ, results.get(0).getPaymentOption());
        assertFalse(results.get(0).isPaymentOptionAvailable());
        assertTrue(results.get(1).isPaymentOptionAvailable());
        // A positive check also records TEZ in the singleton's set of payment options.
        assertTrue(CustomBrowserState.SINGLETON.getPaymentOption().contains(com.payu.custombrowser.util.PaymentOption.TEZ));
    }

    @Test
    public void verifyVpaTellsTheMerchantPayusAnswerOrThatTheHashIsMissing() throws Exception {
        List<String> outcomes = new ArrayList<>();
        CustomBrowserState.SINGLETON.setPayuCustomBrowserCallback(new PayUCustomBrowserCallback() {
            @Override
            public void onPaymentFailure(String payuResponse, String merchantResponse) {
                outcomes.add(payuResponse);
            }

            @Override
            public void onCBErrorReceived(int code, String errormsg) {
                outcomes.add(errormsg);
            }
        });
        // An empty hash ends verifyVpa before any request is made and reports through
        // onCBErrorReceived.
        new PackageListDialogFragment().verifyVpa("");
        assertEquals(List.of("hash is missing"), outcomes);

        // the payment that the custom browser holds
        Bank.keyAnalytics = "key";
        Bank.transactionID = "T1";
        // While the server object is open, the request gets an unpaid answer through
        // onPaymentFailure; try-with-resources closes it once the wait is over.
        try (PayuServerStandIn server = new PayuServerStandIn()) {
            new PackageListDialogFragment().verifyVpa("hash");
            // The answer arrives asynchronously, so await polls until the second outcome has been
            // added.
            await(() -> outcomes.size() == 2);
        }
        // The raw response is also the assertion message, so a failure prints what came back.
        assertTrue(outcomes.get(1), outcomes.get(1).contains("\"unmappedstatus\":\"unpaid\""));
    }
}
