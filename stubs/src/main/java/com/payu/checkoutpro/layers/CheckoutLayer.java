package com.payu.checkoutpro.layers;

/** Stand-in for PayU CheckoutPro's API layer; the checkout handlers only hold it. */
public class CheckoutLayer {
}
