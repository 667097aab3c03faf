// Stand-in for Stripe's API request: only its Options, which the factories hand on. No request is sent.
package com.stripe.android.core.networking

class ApiRequest {
    class Options
}
