package com.payu.ui.model.utils

/** Stand-in for PayU CheckoutPro's colour check: #RGB, #RRGGBB or #AARRGGBB. */
object HexColorValidator {
    private val HEX = Regex("^#([0-9A-Fa-f]{3}|[0-9A-Fa-f]{6}|[0-9A-Fa-f]{8})$")

    @JvmStatic
    fun validate(color: String?) = color != null && HEX.matches(color)
}
