// Stand-in for Stripe's checkout-session confirmation interceptor: holds what it is built from and
// confirms nothing. Factory is the assisted factory that the first commit's _Factory_Impl implements.
package com.stripe.android.paymentelement.confirmation.intent

import android.content.Context
import com.stripe.android.core.networking.ApiRequest
import com.stripe.android.model.ClientAttributionMetadata
import com.stripe.android.networking.StripeRepository

class CheckoutSessionConfirmationInterceptor(
    val checkoutSessionId: String,
    val clientAttributionMetadata: ClientAttributionMetadata,
    val context: Context,
    val stripeRepository: StripeRepository,
    val requestOptions: ApiRequest.Options,
) {
    interface Factory {
        fun create(
            checkoutSessionId: String,
            clientAttributionMetadata: ClientAttributionMetadata,
        ): CheckoutSessionConfirmationInterceptor
    }
}
