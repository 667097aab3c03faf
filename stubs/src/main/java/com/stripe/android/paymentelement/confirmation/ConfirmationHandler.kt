// Stand-in for Stripe's confirmation handler: it keeps the callers registered with it and the metadata
// it was bootstrapped with. It confirms no payment.
package com.stripe.android.paymentelement.confirmation

import androidx.activity.result.ActivityResultCaller
import androidx.lifecycle.LifecycleOwner
import com.stripe.android.lpmfoundations.paymentmethod.PaymentMethodMetadata

class ConfirmationHandler {
    val registrations = mutableListOf<Pair<ActivityResultCaller, LifecycleOwner>>()
    val bootstraps = mutableListOf<PaymentMethodMetadata>()

    fun register(activityResultCaller: ActivityResultCaller, lifecycleOwner: LifecycleOwner) {
        registrations += activityResultCaller to lifecycleOwner
    }

    fun bootstrap(metadata: PaymentMethodMetadata) {
        bootstraps += metadata
    }
}
