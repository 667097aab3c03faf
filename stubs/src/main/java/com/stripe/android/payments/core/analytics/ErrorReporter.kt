// Stand-in for Stripe's error reporter, which the factories only hand on. It reports nothing.
package com.stripe.android.payments.core.analytics

class ErrorReporter
