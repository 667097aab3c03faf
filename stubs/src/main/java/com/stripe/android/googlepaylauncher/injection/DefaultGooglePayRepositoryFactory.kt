// Stand-in for Stripe's Google Pay repository factory: holds what it is built from. It makes no
// Google Pay repository and takes no payment.
package com.stripe.android.googlepaylauncher.injection

import android.content.Context
import com.stripe.android.core.Logger
import com.stripe.android.payments.core.analytics.ErrorReporter

class DefaultGooglePayRepositoryFactory(
    val appContext: Context,
    val logger: Logger,
    val errorReporter: ErrorReporter,
)
