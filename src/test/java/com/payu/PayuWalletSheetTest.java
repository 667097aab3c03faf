package com.payu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.ViewModelProvider;

import com.payu.base.models.BaseApiLayer;
import com.payu.base.models.OlwPaymentOption;
import com.payu.base.models.PayUPaymentParams;
import com.payu.ui.SdkUiInitializer;
import com.payu.ui.model.models.SimpleStatusBottomSheetData;
import com.payu.ui.view.activities.CheckoutActivity;
import com.payu.ui.view.fragments.wallet.MPinStatusFragment;
import com.payu.ui.viewmodel.CheckoutViewModel2;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The wallet MPIN status sheet on the stand-in checkout activity. */
@RunWith(RobolectricTestRunner.class)
public class PayuWalletSheetTest {

    @Test
    public void statusSheetClosesThenPaysWhenTheBalanceCoversTheAmount() {
        CheckoutActivity activity = Robolectric.buildActivity(CheckoutActivity.class).setup().get();
        CheckoutViewModel2 viewModel = new ViewModelProvider(activity).get(CheckoutViewModel2.class);
        SdkUiInitializer.setApiLayer(new BaseApiLayer(new PayUPaymentParams("100")));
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
}
