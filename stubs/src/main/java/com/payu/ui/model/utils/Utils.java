package com.payu.ui.model.utils;

/** Stand-in for PayU CheckoutPro's UI helpers: the ones the card input, the offer dialog and the MPIN sheet call. */
public final class Utils {
    public static boolean isValidNumberFormat(String text) {
        return text != null && !text.isEmpty() && text.chars().allMatch(Character::isDigit);
    }

    /** An amount with two decimals, e.g. 1118.5 gives "1118.50"; none gives "0.00". */
    public static String getFormattedAmountValue(Double amount) {
        return String.format(java.util.Locale.ROOT, "%.2f", amount == null ? 0.0 : amount);
    }

    /** An amount in rupees, e.g. 250.0 gives "₹250.00". */
    public static String getFormattedAmount(Double amount, android.content.Context context) {
        return context.getString(com.payu.ui.R.string.payu_amount_text, getFormattedAmountValue(amount));
    }

    /** The placeholder logo of a payment type. */
    public static int getDefaultDrawable(com.payu.base.models.PaymentType type) {
        return type == com.payu.base.models.PaymentType.WALLET ? com.payu.ui.R.drawable.payu_wallet : com.payu.ui.R.drawable.payu_cards;
    }

    /** Whether the merchant passed its own charges in the payment params. */
    public static boolean isAdditionalChargePassedByMerchant() {
        com.payu.base.models.BaseApiLayer layer = com.payu.ui.SdkUiInitializer.getApiLayer();
        return layer != null && layer.getPayUPaymentParams() != null && layer.getPayUPaymentParams().getAdditionalCharges() != null;
    }
}
