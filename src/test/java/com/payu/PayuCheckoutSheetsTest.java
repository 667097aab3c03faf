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

import java.util.ArrayList;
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
        CheckoutActivity activity = Robolectric.buildActivity(CheckoutActivity.class).setup().get();
        QuickPayBottomSheet sheet = new QuickPayBottomSheet(activity, new ArrayList<>());
        CheckoutViewModel viewModel = new ViewModelProvider(activity).get(CheckoutViewModel.class);
        sheet.setViewModel(viewModel);

        MutableLiveData<Object> show = new MutableLiveData<>();
        show.observe(activity, new CheckoutObserver(sheet, 6));
        FragmentModel model = new FragmentModel();
        model.setFragment(new Fragment());
        model.setTag("Saved");
        show.setValue(model);
        assertSame(model.getFragment(), activity.getSupportFragmentManager().findFragmentByTag("Saved"));
        assertEquals(1, sheet.getStack().size());

        MutableLiveData<Object> pop = new MutableLiveData<>();
        pop.observe(activity, new CheckoutObserver(sheet, 3));
        pop.setValue(true);
        activity.getSupportFragmentManager().executePendingTransactions();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("Saved"));
        assertTrue(sheet.getStack().isEmpty());
        assertNull(sheet.getFragment());

        // Exit confirmation on (the default): the back key asks with the confirmation layout
        SdkUiInitializer.setApiLayer(new BaseApiLayer(null, new BaseConfig()));
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        new BackKeyListener(sheet).onKey(null, KeyEvent.KEYCODE_BACK, back);
        assertEquals(Integer.valueOf(R.layout.payu_cancel_payment_confirmation), viewModel.confirmationLiveData.getValue().getFirst());
        assertNull(viewModel.closeLiveData.getValue());

        // Off: the checkout closes at once and the merchant hears of the cancel
        SdkUiInitializer.getApiLayer().getConfig().setShowExitConfirmationOnCheckoutScreen(false);
        AtomicReference<Boolean> cancelled = new AtomicReference<>();
        SdkUiInitializer.setCheckoutProListener(cancelled::set);
        new BackKeyListener(sheet).onKey(null, KeyEvent.KEYCODE_BACK, back);
        assertEquals(Boolean.TRUE, viewModel.cancelLiveData.getValue());
        assertEquals(Boolean.TRUE, viewModel.closeLiveData.getValue());
        assertEquals(Boolean.FALSE, cancelled.get());
        SdkUiInitializer.setCheckoutProListener(null);
    }

    @Test
    public void savedCardsObserverCountsAppliedOffersAndReplacesTheSheetWhenFundsFallShort() {
        CheckoutActivity activity = Robolectric.buildActivity(CheckoutActivity.class).setup().get();
        SavedCardFragment fragment = new SavedCardFragment();
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "saved").commitNow();
        fragment.offerContainer = new View(activity);
        fragment.offerTitleView = new TextView(activity);
        fragment.offerDescriptionView = new TextView(activity);
        fragment.skuOfferView = new View(activity);
        fragment.paymentType = "Card";
        fragment.checkoutViewModel = new ViewModelProvider(activity).get(CheckoutViewModel.class);

        SelectedOfferInfo applied = new SelectedOfferInfo();
        applied.setOfferMap(new HashMap<>());
        applied.getOfferMap().put("a", offer("BANK10"));
        applied.getOfferMap().put("b", offer("BANK10"));
        applied.getOfferMap().put("c", offer("FLAT50"));
        InternalConfig.INSTANCE.setSelectedOfferInfo(applied);
        MutableLiveData<Object> offerSelected = new MutableLiveData<>();
        offerSelected.observe(activity, new SavedCardsObserver(fragment, 5));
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
        insufficient.setValue(true);
        assertEquals(Boolean.TRUE, fragment.checkoutViewModel.closeLiveData.getValue());
        FragmentModel replaced = fragment.checkoutViewModel.fragmentLiveData.getValue();
        assertTrue(replaced.getFragment() instanceof PaymentFragment);
        assertEquals("Card", replaced.getFragment().requireArguments().getSerializable("initiated_from"));
        assertFalse(replaced.getAddToBackStack());
        assertEquals("ReplacedFragment", replaced.getTag());
    }

    private static SelectedOfferInfo offer(String key) {
        SelectedOfferInfo offer = new SelectedOfferInfo();
        offer.setOfferKey(key);
        return offer;
    }
}
