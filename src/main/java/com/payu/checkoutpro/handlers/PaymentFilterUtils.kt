package com.payu.checkoutpro.handlers

import com.payu.base.models.PaymentState
import com.payu.india.Model.PaymentProductDetails
import com.payu.india.Model.Upi

/**
 * Case-insensitive filtering. A null b matches nothing and is removed.
 */
object PaymentFilterUtils {

    /**
     * Removes from [products] every entry whose `b` value matches none of [supportedProducts], ignoring case.
     */
    @JvmStatic
    fun retainMatchingProducts(
        products: ArrayList<PaymentProductDetails>,
        supportedProducts: Array<String>
    ) {
        if (products.isNotEmpty()) {
            // Removal goes through the iterator so the list can shrink while it is walked.
            // Removing from the list directly would throw ConcurrentModificationException.
            val iterator = products.iterator()
            while (iterator.hasNext()) {
                val product = iterator.next()
                val isMatch = supportedProducts.any { it.equals(product.b, ignoreCase = true) }
                if (!isMatch) {
                    iterator.remove()
                }
            }
        }
    }

    /**
     * Returns true when [Upi.b] is the name of one of the supported payment states.
     */
    @JvmStatic
    fun isSupportedUpiState(upi: Upi): Boolean {
        // This match is exact and case-sensitive, unlike the product filter above.
        return upi.b in arrayOf(
            PaymentState.Default.name,
            PaymentState.INTENT.name,
            PaymentState.VPAEligibility.name
        )
    }
}
