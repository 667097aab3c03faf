package com.stripe.android.paymentelement.embedded.form

import androidx.activity.result.ActivityResultCaller
import androidx.lifecycle.LifecycleOwner
import com.stripe.android.lpmfoundations.paymentmethod.PaymentMethodMetadata
import com.stripe.android.paymentelement.confirmation.ConfirmationHandler
import javax.inject.Inject

/**
 * Handles registration and bootstrapping of the [ConfirmationHandler] for [FormActivity].
 */
internal class DefaultFormActivityConfirmationHandlerRegistrar @Inject constructor(
    private val confirmationHandler: ConfirmationHandler,
) : FormActivityConfirmationHandlerRegistrar {

    /**
     * Set once per registrar instance, so a second instance bootstraps again.
     */
    private var isBootstrapped = false

    override fun registerAndBootstrap(
        caller: ActivityResultCaller,
        owner: LifecycleOwner,
        metadata: PaymentMethodMetadata,
    ) {
        // Registration repeats on every call so each new caller and owner get their own result
        // hooks; only bootstrapping is limited to once.
        confirmationHandler.register(
            activityResultCaller = caller,
            lifecycleOwner = owner,
        )

        // We only need to bootstrap the confirmation handler once to avoid re-initializing it.
        if (!isBootstrapped) {
            confirmationHandler.bootstrap(metadata)
            // Later calls skip bootstrap, so metadata passed after the first call is ignored.
            isBootstrapped = true
        }
    }
}
