package com.payu.ui.model.utils;

/** Stand-in for PayU CheckoutPro's UI helpers: the ones the card input calls. */
public final class Utils {
    public static boolean isValidNumberFormat(String text) {
        return text != null && !text.isEmpty() && text.chars().allMatch(Character::isDigit);
    }
}
