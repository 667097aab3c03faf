package com.payu.nfc.utils;

/** Stand-in for PayU's NFC helpers; the NFC tasks name their logger after it. */
public final class NfcUtils {
    private NfcUtils() {
    }
}
