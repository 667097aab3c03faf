// Stand-in for Stripe's tap-to-add setup-intent callback: the callback found under a payment element's
// callback identifier. It creates no setup intent.
package com.stripe.android.paymentelement

class CreateCardPresentSetupIntentCallback(val paymentElementCallbackIdentifier: String)
