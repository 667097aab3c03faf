package com.payu.nfc;

/**
 * Stand-in for PayU's NFC entry point: the listener type the smart-card task takes and the state
 * of the smart-card list download.
 */
public class PayUNFC {
    public enum ListStatus { SUCCESS, FAILED }

    public static volatile ListStatus smartCardListStatus;

    public interface NfcListener {
    }
}
