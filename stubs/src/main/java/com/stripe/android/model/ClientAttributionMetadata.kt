// Stand-in for Stripe's client attribution metadata, which the factories only hand on.
package com.stripe.android.model

class ClientAttributionMetadata
