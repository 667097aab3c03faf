package com.payu.ui.view.customViews

import com.payu.ui.model.models.FragmentModel

/** Stand-in for PayU CheckoutPro's back-press handler of a shown fragment; the model only holds it. */
class BackPressHandler(val model: FragmentModel)
