package com.payu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;

import com.payu.base.models.BaseApiLayer;
import com.payu.base.models.BaseConfig;
import com.payu.base.models.OlwPaymentOption;
import com.payu.base.models.PayUPaymentParams;
import com.payu.ui.SdkUiInitializer;
import com.payu.ui.model.models.SimpleStatusBottomSheetData;
import com.payu.ui.view.activities.CheckoutActivity;
import com.payu.ui.view.fragments.handlers.InputErrorObserver;
import com.payu.ui.view.fragments.handlers.InputFieldViews;
import com.payu.ui.view.fragments.handlers.PaymentFormViews;
import com.payu.ui.view.fragments.handlers.VisibilityObserver;
import com.payu.ui.view.fragments.wallet.MPinStatusFragment;
import com.payu.ui.viewmodel.CheckoutViewModel2;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The checkout UI's observers and sheets on the stand-in checkout activity. */
@RunWith(RobolectricTestRunner.class)
public class PayuCheckoutUiTest {

    @Test
    public void statusSheetClosesThenPaysWhenTheBalanceCoversTheAmount() {
        CheckoutActivity activity = Robolectric.buildActivity(CheckoutActivity.class).setup().get();
        CheckoutViewModel2 viewModel = new ViewModelProvider(activity).get(CheckoutViewModel2.class);
        SdkUiInitializer.setApiLayer(new BaseApiLayer(new PayUPaymentParams("100"), null));
        OlwPaymentOption wallet = new OlwPaymentOption();
        wallet.balance = "100";

        MPinStatusFragment sheet = new MPinStatusFragment();
        sheet.setData(new SimpleStatusBottomSheetData("MPIN set", "Your wallet is ready",
                android.R.drawable.ic_dialog_info, android.R.color.white, 1000, true, wallet, null));
        sheet.show(activity.getSupportFragmentManager(), "status");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, viewModel.getWalletStep().getValue());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("pay", viewModel.getWalletStep().getValue());
    }

    @Test
    public void fieldErrorsAndTheFooterFollowTheirLiveData() {
        CheckoutActivity activity = Robolectric.buildActivity(CheckoutActivity.class).setup().get();
        SdkUiInitializer.setApiLayer(new BaseApiLayer(null, new BaseConfig("#112233")));
        TextView errorText = new TextView(activity);
        InputFieldViews field = new InputFieldViews(new EditText(activity), new View(activity), errorText);
        MutableLiveData<String> error = new MutableLiveData<>();
        error.observe(activity, new InputErrorObserver(field, activity, 0));
        error.setValue("Invalid card number");
        assertEquals(View.VISIBLE, errorText.getVisibility());
        assertEquals("Invalid card number", errorText.getText().toString());
        error.setValue(null);
        assertEquals(View.GONE, errorText.getVisibility());

        View footer = new View(activity);
        MutableLiveData<Boolean> showFooter = new MutableLiveData<>();
        showFooter.observe(activity, new VisibilityObserver(new PaymentFormViews(footer, null, null, null, null), activity));
        showFooter.setValue(true);
        assertEquals(View.VISIBLE, footer.getVisibility());
        assertEquals(0xFF112233, ((ColorDrawable) footer.getBackground()).getColor());
        showFooter.setValue(false);
        assertEquals(View.GONE, footer.getVisibility());
    }
}
