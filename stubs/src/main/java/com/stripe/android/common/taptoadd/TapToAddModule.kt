// Stand-in for Stripe's tap-to-add module (Stripe is a billing service and isn't served at the version
// these factories need): the module's providers build plain holders of what they are given. No card is
// read and no terminal is reached.
package com.stripe.android.common.taptoadd

import android.content.Context
import com.stripe.android.paymentelement.CreateCardPresentSetupIntentCallback
import com.stripe.android.payments.core.analytics.ErrorReporter
import kotlin.coroutines.CoroutineContext

/**
 * Each provider only calls the matching constructor with its arguments, so every call yields a new
 * object; the setup-intent callback provider's return type allows null, but it always returns an
 * object here.
 */
interface TapToAddModule {
    companion object {
        fun providesCreateCardPresentSetupIntentCallback(
            paymentElementCallbackIdentifier: String,
        ): CreateCardPresentSetupIntentCallback? =
            CreateCardPresentSetupIntentCallback(paymentElementCallbackIdentifier)

        fun providesTapToAddCollectionHandler(
            isStripeTerminalSdkAvailable: IsStripeTerminalSdkAvailable,
            connectionManager: TapToAddConnectionManager,
            terminalWrapper: TerminalWrapper,
            errorReporter: ErrorReporter,
            createCardPresentSetupIntentCallbackRetriever: CreateCardPresentSetupIntentCallbackRetriever,
        ): TapToAddCollectionHandler = TapToAddCollectionHandler(
            isStripeTerminalSdkAvailable, connectionManager, terminalWrapper, errorReporter,
            createCardPresentSetupIntentCallbackRetriever,
        )

        fun providesTapToAddConnectionManager(
            isStripeTerminalSdkAvailable: IsStripeTerminalSdkAvailable,
            terminalWrapper: TerminalWrapper,
            errorReporter: ErrorReporter,
            applicationContext: Context,
            workContext: CoroutineContext,
        ): TapToAddConnectionManager = TapToAddConnectionManager(
            isStripeTerminalSdkAvailable, terminalWrapper, errorReporter, applicationContext, workContext,
        )
    }
}

class TapToAddCollectionHandler(
    val isStripeTerminalSdkAvailable: IsStripeTerminalSdkAvailable,
    val connectionManager: TapToAddConnectionManager,
    val terminalWrapper: TerminalWrapper,
    val errorReporter: ErrorReporter,
    val createCardPresentSetupIntentCallbackRetriever: CreateCardPresentSetupIntentCallbackRetriever,
)

class TapToAddConnectionManager(
    val isStripeTerminalSdkAvailable: IsStripeTerminalSdkAvailable,
    val terminalWrapper: TerminalWrapper,
    val errorReporter: ErrorReporter,
    val applicationContext: Context,
    val workContext: CoroutineContext,
)

class IsStripeTerminalSdkAvailable

class TerminalWrapper

class CreateCardPresentSetupIntentCallbackRetriever
