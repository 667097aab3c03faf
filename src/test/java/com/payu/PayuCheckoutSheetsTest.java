/*
 * Drives the checkout UI's observers, listeners and view models under Robolectric, each test on a
 * newly built CheckoutActivity. Most tests attach an observer to a MutableLiveData together with
 * an integer argument, use a different integer for each behaviour, then set values and check the
 * views or LiveData that changed. Several tests write the shared singletons
 * InternalConfig.INSTANCE, SdkUiInitializer and CheckoutSession.INSTANCE and reset them at the end
 * so later tests start without those values.
 */
package com.payu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;

import com.payu.base.models.BaseApiLayer;
import com.payu.base.models.BaseConfig;
import com.payu.base.models.InternalConfig;
import com.payu.base.models.PaymentOption;
import com.payu.base.models.SelectedOfferInfo;
import com.payu.ui.R;
import com.payu.ui.SdkUiInitializer;
import com.payu.ui.model.models.FragmentModel;
import com.payu.ui.view.activities.CheckoutActivity;
import com.payu.ui.view.customViews.BackKeyListener;
import com.payu.ui.view.customViews.CheckoutObserver;
import com.payu.ui.view.customViews.QuickPayBottomSheet;
import com.payu.ui.view.fragments.PaymentFragment;
import com.payu.ui.view.fragments.SavedCardFragment;
import com.payu.ui.view.fragments.SavedCardsObserver;
import com.payu.ui.viewmodel.CheckoutViewModel;

import android.app.Application;
import android.text.InputType;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.payu.base.models.ApiResponse;
import com.payu.base.models.PaymentFlowState;
import com.payu.base.models.PaymentModel;
import com.payu.base.models.PaymentState;
import com.payu.base.models.UPIOption;
import com.payu.base.models.WalletOption;
import com.payu.base.models.EMIOption;
import com.payu.ui.view.customViews.CardInputView;
import com.payu.ui.view.customViews.CardInputWatcher;
import com.payu.ui.view.fragments.UpiInputFragment;
import com.payu.ui.view.fragments.VpaInputWatcher;
import com.payu.ui.view.fragments.handlers.FragmentHolder;
import com.payu.ui.view.fragments.handlers.OfferClickListener;
import com.payu.ui.viewmodel.BaseViewModel;
import com.payu.ui.viewmodel.PaymentOptionViewModel;

import com.payu.base.models.PaymentMode;
import com.payu.base.models.PaymentType;
import com.payu.ui.model.models.AdapterViewSections;
import com.payu.ui.view.fragments.FragmentLiveDataObserver;
import com.payu.ui.view.fragments.FragmentLiveDataObserver2;
import com.payu.ui.view.fragments.NetBankingFragment;
import com.payu.ui.view.fragments.PaymentOptionsFragment;
import com.payu.ui.viewmodel.PaymentOptionsViewModel;

import com.payu.base.models.SodexoCardOption;
import com.payu.checkoutpro.reConverter.PaymentOptionConverter;
import com.payu.checkoutpro.utils.CheckoutSession;
import com.payu.india.Model.PayuResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The checkout sheets' observers and listeners, each on its LiveData, on the stand-in checkout activity. */
@RunWith(RobolectricTestRunner.class)
public class PayuCheckoutSheetsTest {

    @Test
    public void quickPaySheetPushesAndPopsFragmentsAndTheBackKeyCancelsOrAsks() {
        // setup takes the activity through create, start and resume, so its fragment manager can
        // commit right away.
        CheckoutActivity activity = Robolectric.buildActivity(CheckoutActivity.class).setup().get();
        QuickPayBottomSheet sheet = new QuickPayBottomSheet(activity, new ArrayList<>());
        CheckoutViewModel viewModel = new ViewModelProvider(activity).get(CheckoutViewModel.class);
        // The back-key steps below write their results into this view model's LiveData.
        sheet.setViewModel(viewModel);

        MutableLiveData<Object> show = new MutableLiveData<>();
        // A resumed owner makes LiveData deliver each setValue to the observer synchronously, so
        // the assertions can follow each setValue directly.
        show.observe(activity, new CheckoutObserver(sheet, 6));
        FragmentModel model = new FragmentModel();
        model.setFragment(new Fragment());
        model.setTag("Saved");
        // Showing a FragmentModel adds its fragment under its tag and puts it on the sheet's
        // stack, so the stack holds one entry.
        show.setValue(model);
        assertSame(model.getFragment(), activity.getSupportFragmentManager().findFragmentByTag("Saved"));
        assertEquals(1, sheet.getStack().size());

        MutableLiveData<Object> pop = new MutableLiveData<>();
        pop.observe(activity, new CheckoutObserver(sheet, 3));
        // The popped removal only becomes visible to findFragmentByTag after the pending
        // transactions run.
        pop.setValue(true);
        activity.getSupportFragmentManager().executePendingTransactions();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("Saved"));
        assertTrue(sheet.getStack().isEmpty());
        assertNull(sheet.getFragment());

        // Exit confirmation on (the default): the back key asks with the confirmation layout
        SdkUiInitializer.setApiLayer(new BaseApiLayer(null, new BaseConfig()));
        // A single ACTION_DOWN event for KEYCODE_BACK serves both presses below.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The view argument is null, so the listener works from the key code and the event alone.
        new BackKeyListener(sheet).onKey(null, KeyEvent.KEYCODE_BACK, back);
        // The first element of the confirmation pair is the layout id to show, and closeLiveData
        // stays unset because nothing closed.
        assertEquals(Integer.valueOf(R.layout.payu_cancel_payment_confirmation), viewModel.confirmationLiveData.getValue().getFirst());
        assertNull(viewModel.closeLiveData.getValue());

        // Off: the checkout closes at once and the merchant hears of the cancel
        SdkUiInitializer.getApiLayer().getConfig().setShowExitConfirmationOnCheckoutScreen(false);
        AtomicReference<Boolean> cancelled = new AtomicReference<>();
        // The merchant listener receives a Boolean, and the test expects FALSE after a back-key
        // cancel.
        SdkUiInitializer.setCheckoutProListener(cancelled::set);
        new BackKeyListener(sheet).onKey(null, KeyEvent.KEYCODE_BACK, back);
        assertEquals(Boolean.TRUE, viewModel.cancelLiveData.getValue());
        assertEquals(Boolean.TRUE, viewModel.closeLiveData.getValue());
        assertEquals(Boolean.FALSE, cancelled.get());
        // Reset so the listener does not stay in SdkUiInitializer after this test.
        SdkUiInitializer.setCheckoutProListener(null);
    }

    @Test
    public void savedCardsObserverCountsAppliedOffersAndReplacesTheSheetWhenFundsFallShort() {
        CheckoutActivity activity = Robolectric.buildActivity(CheckoutActivity.class).setup().get();
        SavedCardFragment fragment = new SavedCardFragment();
        // commitNow attaches the fragment synchronously, so it has a host before its view fields
        // are filled in by hand.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "saved").commitNow();
        // Plain views are assigned directly instead of being inflated, and the assertions read
        // only these fields.
        fragment.offerContainer = new View(activity);
        fragment.offerTitleView = new TextView(activity);
        fragment.offerDescriptionView = new TextView(activity);
        fragment.skuOfferView = new View(activity);
        fragment.paymentType = "Card";
        fragment.checkoutViewModel = new ViewModelProvider(activity).get(CheckoutViewModel.class);

        SelectedOfferInfo applied = new SelectedOfferInfo();
        applied.setOfferMap(new HashMap<>());
        // Three entries carry two distinct keys, BANK10 twice and FLAT50 once, and the title must
        // read "2 offers applied", so a repeated offer key counts once.
        applied.getOfferMap().put("a", offer("BANK10"));
        applied.getOfferMap().put("b", offer("BANK10"));
        applied.getOfferMap().put("c", offer("FLAT50"));
        InternalConfig.INSTANCE.setSelectedOfferInfo(applied);
        MutableLiveData<Object> offerSelected = new MutableLiveData<>();
        offerSelected.observe(activity, new SavedCardsObserver(fragment, 5));
        // true shows the container with the count and hides the description and SKU views, and
        // false hides the container again.
        offerSelected.setValue(true);
        assertEquals(View.VISIBLE, fragment.offerContainer.getVisibility());
        assertEquals("2 offers applied", fragment.offerTitleView.getText().toString());
        assertEquals(View.GONE, fragment.offerDescriptionView.getVisibility());
        assertEquals(View.GONE, fragment.skuOfferView.getVisibility());
        offerSelected.setValue(false);
        assertEquals(View.GONE, fragment.offerContainer.getVisibility());
        InternalConfig.INSTANCE.setSelectedOfferInfo(null);

        MutableLiveData<Object> insufficient = new MutableLiveData<>();
        insufficient.observe(activity, new SavedCardsObserver(fragment, 13));
        // When funds fall short, the current sheet closes and a replacement is posted through
        // fragmentLiveData.
        insufficient.setValue(true);
        assertEquals(Boolean.TRUE, fragment.checkoutViewModel.closeLiveData.getValue());
        FragmentModel replaced = fragment.checkoutViewModel.fragmentLiveData.getValue();
        assertTrue(replaced.getFragment() instanceof PaymentFragment);
        // The replacement PaymentFragment carries paymentType "Card" as initiated_from, is not
        // added to the back stack, and uses the tag ReplacedFragment.
        assertEquals("Card", replaced.getFragment().requireArguments().getSerializable("initiated_from"));
        assertFalse(replaced.getAddToBackStack());
        assertEquals("ReplacedFragment", replaced.getTag());
    }

    /**
     * Builds a SelectedOfferInfo with only its offer key set, used both for offer-map entries and
     * as a user-selected offer.
     */
    private static SelectedOfferInfo offer(String key) {
        SelectedOfferInfo offer = new SelectedOfferInfo();
        offer.setOfferKey(key);
        return offer;
    }

    @Test
    public void checkoutObserverCountsDownTheOtpResendAndSwapsSheets() {
        CheckoutActivity activity = Robolectric.buildActivity(CheckoutActivity.class).setup().get();
        // These views are assigned by hand so the observer has views to update.
        activity.resendOtpTextView = new TextView(activity);
        activity.otpEditText = new EditText(activity);
        activity.otpReadingView = new View(activity);
        MutableLiveData<Object> countdown = new MutableLiveData<>();
        countdown.observe(activity, new com.payu.ui.view.activities.CheckoutObserver(activity, 5));
        // At 40 the resend link shows the count and is not clickable, the hint reads 25 s, and the
        // OTP-reading view is visible.
        countdown.setValue(40);
        assertEquals("Resend OTP in 40 s", activity.resendOtpTextView.getText().toString());
        assertFalse(activity.resendOtpTextView.isClickable());
        assertEquals("Reading OTP (25 s)", activity.otpEditText.getHint().toString());
        assertEquals(View.VISIBLE, activity.otpReadingView.getVisibility());
        // At 1 the countdown counts as finished: the link reads Resend OTP and is clickable, the
        // hint goes back to Enter OTP, and the reading view is gone.
        countdown.setValue(1);
        assertEquals("Resend OTP", activity.resendOtpTextView.getText().toString());
        assertTrue(activity.resendOtpTextView.isClickable());
        assertEquals("Enter OTP", activity.otpEditText.getHint().toString());
        assertEquals(View.GONE, activity.otpReadingView.getVisibility());

        MutableLiveData<Object> sheets = new MutableLiveData<>();
        sheets.observe(activity, new com.payu.ui.view.activities.CheckoutObserver(activity, 22));
        com.google.android.material.bottomsheet.BottomSheetDialogFragment first = new com.google.android.material.bottomsheet.BottomSheetDialogFragment();
        com.google.android.material.bottomsheet.BottomSheetDialogFragment second = new com.google.android.material.bottomsheet.BottomSheetDialogFragment();
        // Showing a sheet goes through a fragment transaction, so the main looper is idled before
        // isAdded is checked.
        sheets.setValue(first);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(first.isAdded());
        // A second sheet replaces the first, which is removed, and activeBottomSheet points at the
        // second.
        sheets.setValue(second);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(first.isAdded());
        assertTrue(second.isAdded());
        assertSame(second, activity.activeBottomSheet);
    }

    @Test
    public void vpaWatcherNarrowsTheHandlesAndVerifiesAListedOne() {
        CheckoutActivity activity = Robolectric.buildActivity(CheckoutActivity.class).setup().get();
        // A new BaseApiLayer replaces whatever SdkUiInitializer held from another test.
        SdkUiInitializer.setApiLayer(new BaseApiLayer());
        // Three handles, so the text after "@" can match two of them, one of them, or all again.
        UPIOption upi = new UPIOption(new ArrayList<>(Arrays.asList("@okaxis", "@okicici", "@ybl")));
        upi.setPaymentType(com.payu.base.models.PaymentType.UPI);
        HashMap<String, Object> bundle = new HashMap<>();
        // The VPAEligibility state gives the UPI ID title and hint checked next.
        bundle.put("paymentModel", new PaymentModel(upi, new PaymentFlowState(PaymentState.VPAEligibility)));
        PaymentOptionViewModel viewModel = new PaymentOptionViewModel(activity.getApplication(), bundle);
        assertEquals("Pay by UPI ID", viewModel.getTitle().getValue());
        assertEquals("UPI ID", viewModel.getHint().getValue());

        UpiInputFragment fragment = new UpiInputFragment();
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "upi").commitNow();
        fragment.viewModel = viewModel;
        fragment.inputField = new EditText(activity);
        // The watcher fires on each setText, so every setText below is one round of narrowing.
        fragment.inputField.addTextChangedListener(new VpaInputWatcher(fragment));
        // With "ok" after the "@", the list narrows to @okaxis and @okicici, and submitting is
        // TRUE while verifying is still unset.
        fragment.inputField.setText("name@ok");
        assertEquals(Arrays.asList("@okaxis", "@okicici"), viewModel.getSuggestedHandles());
        assertEquals(Boolean.TRUE, viewModel.isSubmitting().getValue());
        assertNull(viewModel.isVerifying().getValue());

        // An exact match with a listed handle narrows the list to that one, starts verifying,
        // stores the full VPA on the option, and sets hasSubmitted to 11.
        fragment.inputField.setText("name@okaxis");
        assertEquals(Arrays.asList("@okaxis"), viewModel.getSuggestedHandles());
        assertEquals(Boolean.TRUE, viewModel.isVerifying().getValue());
        assertEquals("name@okaxis", upi.getVpa());
        assertEquals(Integer.valueOf(11), viewModel.getHasSubmitted().getValue());

        // PayU's answer: the VPA is valid
        viewModel.eligibilityDetails(new ApiResponse(true, "Verified", "", null));
        assertEquals(Boolean.TRUE, viewModel.isVerified().getValue());
        assertEquals(Boolean.TRUE, viewModel.getProceedEnabled().getValue());
        assertEquals("Verified", viewModel.getErrorText().getValue());

        // Once the text loses its '@', suggestions start again from all handles
        fragment.inputField.setText("name");
        fragment.inputField.setText("name@y");
        assertEquals(Arrays.asList("@ybl"), viewModel.getSuggestedHandles());
    }

    @Test
    public void aWalletWithoutParamsIsVerifiedAndAnEmptyEmiAnswerIsIneligible() {
        CheckoutActivity activity = Robolectric.buildActivity(CheckoutActivity.class).setup().get();
        SdkUiInitializer.setApiLayer(new BaseApiLayer());
        WalletOption wallet = new WalletOption();
        wallet.setPaymentType(PaymentType.WALLET);
        HashMap<String, Object> bundle = new HashMap<>();
        // In the MobileEligibility state, verifyInput stores the number on the wallet option and
        // marks verifying.
        bundle.put("paymentModel", new PaymentModel(wallet, new PaymentFlowState(PaymentState.MobileEligibility)));
        PaymentOptionViewModel walletModel = new PaymentOptionViewModel(activity.getApplication(), bundle);
        walletModel.verifyInput("9876543210");
        assertEquals(Boolean.TRUE, walletModel.isVerifying().getValue());
        assertEquals("9876543210", wallet.getPhoneNumber());

        EMIOption emi = new EMIOption();
        emi.setPaymentType(PaymentType.EMI);
        bundle.put("paymentModel", new PaymentModel(emi, new PaymentFlowState(PaymentState.MobileEligibility)));
        PaymentOptionViewModel emiModel = new PaymentOptionViewModel(activity.getApplication(), bundle);
        // A successful response with an empty list still makes EMI ineligible and keeps proceed
        // disabled.
        emiModel.eligibilityDetails(new ApiResponse(true, "", "", new ArrayList<>()));
        assertEquals(Boolean.TRUE, emiModel.isIneligible().getValue());
        assertEquals(Boolean.FALSE, emiModel.getProceedEnabled().getValue());
    }

    @Test
    public void offerButtonsAndTheDialogFieldWatcherActOnTheirViewModels() {
        CheckoutActivity activity = Robolectric.buildActivity(CheckoutActivity.class).setup().get();
        Application app = activity.getApplication();
        PaymentFragment payment = new PaymentFragment();
        // Both view models are assigned by hand, and the click listeners act on these two.
        payment.offerViewModel = new ViewModelProvider(activity).get(CheckoutViewModel.class);
        payment.paymentViewModel = new BaseViewModel(app);
        InternalConfig.INSTANCE.setUserSelectedOfferInfo(offer("FLAT50"));
        // Listener 0 drops the user's selected offer: the singleton field is cleared and the
        // offer-view, eligibility and loading flags all go FALSE.
        new OfferClickListener(new FragmentHolder(payment), 0).onClick(null);
        assertNull(InternalConfig.INSTANCE.getUserSelectedOfferInfo());
        assertEquals(Boolean.FALSE, payment.offerViewModel.changeOfferViewLiveData.getValue());
        assertEquals(Boolean.FALSE, payment.paymentViewModel.getOfferEligible().getValue());
        assertEquals(Boolean.FALSE, payment.paymentViewModel.getLoading().getValue());
        // Listener 1 asks for offer selection, which sets selectOfferLiveData to TRUE.
        new OfferClickListener(new FragmentHolder(payment), 1).onClick(null);
        assertEquals(Boolean.TRUE, payment.offerViewModel.selectOfferLiveData.getValue());

        // A phone number field enables its submit button from ten digits on
        CardInputView input = new CardInputView();
        input.inputField = new EditText(activity);
        input.inputField.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.submitView = new TextView(activity);
        // With isFirstField set, the entered number is expected to end up in firstValue.
        input.isFirstField = true;
        input.inputField.addTextChangedListener(new CardInputWatcher(input));
        // Nine digits leave submit disabled, and the tenth digit enables it.
        input.inputField.setText("987654321");
        assertFalse(input.submitView.isEnabled());
        input.inputField.setText("9876543210");
        assertTrue(input.submitView.isEnabled());
        assertEquals("9876543210", input.firstValue);
    }

    @Test
    public void optionsScreenObserverListsTheModesAndNarrowsThemToTheOffer() {
        CheckoutActivity activity = Robolectric.buildActivity(CheckoutActivity.class).setup().get();
        PaymentOptionsFragment fragment = new PaymentOptionsFragment();
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "options").commitNow();
        fragment.viewModel = new PaymentOptionsViewModel(activity.getApplication());
        fragment.otherOptionsLayout = new View(activity);
        fragment.otherOptionsRecyclerView = new androidx.recyclerview.widget.RecyclerView(activity);
        fragment.offerAppliedLayout = new View(activity);
        fragment.offerTitleText = new TextView(activity);
        fragment.offerDescriptionText = new TextView(activity);
        PaymentMode upi = new PaymentMode(PaymentType.UPI);
        PaymentMode cards = new PaymentMode(PaymentType.CARD);
        // Two modes, UPI and CARD, so every later count is out of two.
        ArrayList<PaymentMode> modes = new ArrayList<>(Arrays.asList(upi, cards));

        MutableLiveData<Object> options = new MutableLiveData<>();
        // The observer takes the mode list, shows the other-options section, and gives its adapter
        // one row per mode, two here.
        options.observe(activity, new FragmentLiveDataObserver(fragment, 8));
        options.setValue(modes);
        assertEquals(View.VISIBLE, fragment.otherOptionsLayout.getVisibility());
        assertEquals(modes, fragment.otherPaymentModes);
        assertEquals(2, fragment.otherOptionsRecyclerView.getAdapter().getItemCount());

        // The user's UPI offer leaves the UPI mode only, and its title shows
        SelectedOfferInfo offer = offer("UPI20");
        // The offer is limited to UPI and maps its own key to itself, and it is set as both the
        // user-selected and the applied offer.
        offer.setPaymentTypes(new ArrayList<>(Arrays.asList(PaymentType.UPI)));
        offer.setTitle("20% off on UPI");
        offer.setOfferMap(new HashMap<>());
        offer.getOfferMap().put("UPI20", offer);
        InternalConfig.INSTANCE.setUserSelectedOfferInfo(offer);
        InternalConfig.INSTANCE.setSelectedOfferInfo(offer);
        // Gives the filtering both modes to start from.
        fragment.allPaymentModes = modes;
        MutableLiveData<Object> offerOptions = new MutableLiveData<>();
        offerOptions.observe(activity, new FragmentLiveDataObserver(fragment, 13));
        offerOptions.setValue(true);
        // Only the UPI mode remains, and the offer's title shows in the applied-offer layout.
        assertEquals(Arrays.asList(upi), fragment.viewModel.getPaymentModesLiveData().getValue());
        assertEquals(View.VISIBLE, fragment.offerAppliedLayout.getVisibility());
        assertEquals("20% off on UPI", fragment.offerTitleText.getText().toString());
        // Both offer fields are reset so they do not carry into other tests.
        InternalConfig.INSTANCE.setUserSelectedOfferInfo(null);
        InternalConfig.INSTANCE.setSelectedOfferInfo(null);
    }

    @Test
    public void bankListObserverKeepsOneSearchRowAndRefreshesTheLoginTimer() {
        CheckoutActivity activity = Robolectric.buildActivity(CheckoutActivity.class).setup().get();
        // The fragment is never added to the activity, and the test checks only its adapter and
        // sectionList.
        NetBankingFragment fragment = new NetBankingFragment();
        MutableLiveData<Object> hideSearch = new MutableLiveData<>();
        hideSearch.observe(activity, new FragmentLiveDataObserver2(fragment, 26));
        // false three times still leaves one section, so the search row is not added again, and
        // the adapter holds the fragment's own sectionList.
        hideSearch.setValue(false);
        hideSearch.setValue(false);
        hideSearch.setValue(false);
        assertEquals(1, fragment.adapter.getSections().size());
        assertEquals(fragment.sectionList, fragment.adapter.getSections());
        // true removes that row, leaving no sections.
        hideSearch.setValue(true);
        assertTrue(fragment.adapter.getSections().isEmpty());

        MutableLiveData<Object> timer = new MutableLiveData<>();
        timer.observe(activity, new FragmentLiveDataObserver2(fragment, 24));
        // After two timer values there is still one section holding the latest, 00:29, so the
        // login row is updated in place rather than added again.
        timer.setValue("00:30");
        timer.setValue("00:29");
        assertEquals(1, fragment.adapter.getSections().size());
        assertEquals("00:29", ((AdapterViewSections.LoginSection) fragment.adapter.getSections().get(0)).getTimer());
    }

    @Test
    public void converterAddsTheClosedLoopWalletAndTakesEachOptionsChargeFromPayusAnswer() {
        PayuResponse answer = new PayuResponse();
        answer.W.add(new PayuResponse.PaymentDetails("SODEXO", "5"));
        answer.I = new PayuResponse.PaymentDetails();
        answer.I.e = "PLUXEE";
        answer.J = new PayuResponse.PaymentDetails();
        answer.J.b = "250.00";
        answer.H = new PayuResponse.TaxSpecification();
        answer.H.m = "18";
        answer.H.c = "12";
        answer.f.add(new PayuResponse.PaymentDetails("HDFC", "10"));
        answer.f.add(new PayuResponse.PaymentDetails("HDFC", "20"));
        // Stored in the shared CheckoutSession, which the test resets to no response at the end.
        CheckoutSession.INSTANCE.setPayuResponse(answer);
        com.payu.base.models.PayUPaymentParams params = new com.payu.base.models.PayUPaymentParams("100");
        params.setAdditionalParams(new HashMap<>());
        // walletUrn from the additional params is expected on the resulting card as urn-1.
        params.getAdditionalParams().put("walletUrn", "urn-1");
        CheckoutSession.INSTANCE.setBaseApiLayer(new BaseApiLayer(params, null));

        ArrayList<PaymentMode> modes = new ArrayList<>();
        // Exactly one mode results, named Pluxee Wallet, with the SODEXO card as its first option.
        PaymentOptionConverter.addWalletModes(modes);
        assertEquals(1, modes.size());
        assertEquals("Pluxee Wallet", modes.get(0).getName());
        SodexoCardOption card = (SodexoCardOption) modes.get(0).getOptionDetail().get(0);
        assertEquals("SODEXO", card.getBankCode());
        // The strings "5" and "18" come back as the doubles 5.0 and 18.0, and fetchedStatus is 1.
        assertEquals(Double.valueOf(5.0), card.getAdditionalCharge());
        assertEquals(Double.valueOf(18.0), card.getGstPercentageValue());
        assertEquals("250.00", card.getBalance());
        assertEquals("urn-1", card.getWalletUrn());
        assertEquals(1, card.getFetchedStatus());

        // Net banking takes the first entry of its code
        PaymentOption hdfc = new PaymentOption("HDFC Bank");
        HashMap<String, String> other = new HashMap<>();
        other.put("bankCode", "HDFC");
        hdfc.setOtherParams(other);
        // With two HDFC entries charging 10 and 20, the result is 10.0, taken from the first, with
        // GST 12.0 from the "12" set above.
        PaymentOptionConverter.applyChargesAndGst(PaymentType.NB, hdfc);
        assertEquals(Double.valueOf(10.0), hdfc.getAdditionalCharge());
        assertEquals(Double.valueOf(12.0), hdfc.getGstPercentageValue());
        // Reset so CheckoutSession holds no response for later tests.
        CheckoutSession.INSTANCE.setPayuResponse(null);
    }
}
