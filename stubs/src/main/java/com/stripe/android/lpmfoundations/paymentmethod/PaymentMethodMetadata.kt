// Stand-in for Stripe's payment-method metadata, which the form registrar only hands on.
package com.stripe.android.lpmfoundations.paymentmethod

class PaymentMethodMetadata
