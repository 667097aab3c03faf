package com.payu.ui.model.utils

object SensitiveMasker {

    // All keys whose values must be masked
    internal val MASKED_KEYS = setOf(
        // card number
        "cardnumber", "card_number", "cardno", "card_no",
        "ccnum", "ccnumber", "cc_number", "cc_num",

        // expiry year
        "ccexpyr", "cc_expyr", "cc_exp_yr",
        "expyr", "exp_yr", "expiry_year", "expiryear", "expiryyear", "expiryyr",
        "exp_year", "expyear",
        "cardexpyr", "card_expyr",

        // expiry month
        "ccexpmon", "cc_expmon", "cc_exp_mon",
        "expmon", "exp_mon", "expiry_month", "expirymonth", "expmonth",
        "exp_month",
        "cardexpmon", "card_expmon",

        // cvv
        "ccvv", "cardcvv", "card_cvv",

        // card holder name
        "ccname",

        // phone / email
        "phoneno", "phone", "mobile", "mobileno", "email"
    )

    // Values shorter than 5 chars are fully masked; otherwise 90% is masked and only the tail stays visible,
    // e.g. 1234567890 → *********0, pass → ****
    internal fun maskValue(value: String): String {
        // Short values such as a CVV or month show no tail at all, so none of their characters are
        // left visible.
        if (value.length < 5) return "*".repeat(value.length)
        // toInt truncates, so the visible tail rounds up: 5 chars gives 4 masked and 1 shown; 20
        // chars gives 18 masked and 2 shown.
        val maskedLen = (value.length * 0.90).toInt()
        val showLen = value.length - maskedLen
        val shown = value.takeLast(showLen)
        val masked = "*".repeat(maskedLen)
        return masked + shown
    }

    // Regex matches any JSON string key→value pair: "key":"value"
    // Group 1 = key, Group 2 = value
    private val GENERIC_REGEX = Regex(
        """"([^"]+)"\s*:\s*"([^"]*)"""",
        RegexOption.IGNORE_CASE
    )

    // Scans input string for every "key":"value" pair and masks values whose key is in MASKED_KEYS
    fun maskSensitiveData(input: String): String =
        GENERIC_REGEX.replace(input) { match ->
            val key = match.groupValues.getOrNull(1) ?: return@replace match.value
            val value = match.groupValues.getOrNull(2) ?: return@replace match.value
            // MASKED_KEYS holds only lowercase keys, hence the lowercased lookup; empty values
            // stay empty. The pair is rebuilt without any original spacing around the colon.
            val maskedValue =
                if (key.lowercase() in MASKED_KEYS && value.isNotEmpty()) maskValue(value) else value
            """"$key":"$maskedValue""""
        }
}
