package com.payu.nfc.interfaces;

/** Stand-in for PayU's NFC card-read callback; the payment screen only registers it. */
public interface PayUNFCCallback {
}
