package com.payu.ui.viewmodel;

import com.payu.base.models.PaymentState;
import com.payu.base.models.PaymentType;

/**
 * Stand-in for the compiler's switch tables over PayU's enums: the case number of each payment
 * state and type that the input watcher switches on (0: no case).
 */
public final class PaymentStateMapping {
    public static final int[] $SwitchMap$com$payu$base$models$PaymentState = new int[PaymentState.values().length];
    public static final int[] $SwitchMap$com$payu$base$models$PaymentType = new int[PaymentType.values().length];

    static {
        $SwitchMap$com$payu$base$models$PaymentState[PaymentState.MobileEligibility.ordinal()] = 1;
        $SwitchMap$com$payu$base$models$PaymentState[PaymentState.VPAEligibility.ordinal()] = 2;
        $SwitchMap$com$payu$base$models$PaymentState[PaymentState.VpaOrPhone.ordinal()] = 3;
        $SwitchMap$com$payu$base$models$PaymentType[PaymentType.WALLET.ordinal()] = 1;
        $SwitchMap$com$payu$base$models$PaymentType[PaymentType.UPI.ordinal()] = 2;
        $SwitchMap$com$payu$base$models$PaymentType[PaymentType.EMI.ordinal()] = 3;
        $SwitchMap$com$payu$base$models$PaymentType[PaymentType.BNPL.ordinal()] = 4;
    }

    private PaymentStateMapping() {
    }
}
