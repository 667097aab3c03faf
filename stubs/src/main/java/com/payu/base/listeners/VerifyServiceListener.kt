package com.payu.base.listeners

import com.payu.base.models.ApiResponse

/** Stand-in for PayU CheckoutPro's eligibility answer listener. */
interface VerifyServiceListener {
    fun eligibilityDetails(response: ApiResponse)
}
