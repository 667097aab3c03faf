// Stand-in for Stripe's logger, which the factories only hand on.
package com.stripe.android.core

class Logger
