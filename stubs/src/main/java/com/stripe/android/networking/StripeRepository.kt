// Stand-in for Stripe's API repository, which the factories only hand on. It reaches no server.
package com.stripe.android.networking

class StripeRepository
