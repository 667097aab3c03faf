package com.payu.ui.model.managers

/** Stand-in for PayU CheckoutPro's bottom-sheet manager; the sheets only hold it. */
open class BottomSheetManager
