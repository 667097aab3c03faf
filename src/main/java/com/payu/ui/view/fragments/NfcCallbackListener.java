/*
 * Implements the NFC callback interface for a PaymentFragment, holding the fragment but overriding
 * no methods.
 */
package com.payu.ui.view.fragments;

import com.payu.nfc.interfaces.PayUNFCCallback;

public final class NfcCallbackListener implements PayUNFCCallback {

    public final PaymentFragment fragment;

    public NfcCallbackListener(PaymentFragment fragment) {

        this.fragment = fragment;
    }
}
