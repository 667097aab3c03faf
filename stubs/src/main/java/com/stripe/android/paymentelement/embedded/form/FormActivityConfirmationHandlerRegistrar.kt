// Stand-in for Stripe's embedded-form registrar interface, which the first commit's
// DefaultFormActivityConfirmationHandlerRegistrar implements.
package com.stripe.android.paymentelement.embedded.form

import androidx.activity.result.ActivityResultCaller
import androidx.lifecycle.LifecycleOwner
import com.stripe.android.lpmfoundations.paymentmethod.PaymentMethodMetadata

interface FormActivityConfirmationHandlerRegistrar {
    fun registerAndBootstrap(caller: ActivityResultCaller, owner: LifecycleOwner, metadata: PaymentMethodMetadata)
}
