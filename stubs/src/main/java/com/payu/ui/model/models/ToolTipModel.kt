package com.payu.ui.model.models

/** Stand-in for PayU CheckoutPro's tooltip: a title, a description and an image. */
class ToolTipModel(val title: String?, val description: String?, val image: Int? = null)
