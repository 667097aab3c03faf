/*
 * Declares an abstract class with no members of its own.
 */
package com.payu.checkoutpro.reConverter;

public abstract class ReConverterBase {

}
