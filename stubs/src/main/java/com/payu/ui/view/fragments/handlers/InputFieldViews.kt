package com.payu.ui.view.fragments.handlers

import android.view.View
import android.widget.EditText
import android.widget.TextView

/** Stand-in for PayU CheckoutPro's input-field holder: the field, its outline and its error text. */
class InputFieldViews(var inputField: EditText? = null, var container: View? = null, var errorText: TextView? = null)
