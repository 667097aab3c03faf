/*
 * Declares an abstract class with no members of its own.
 */
package com.payu.checkoutpro.parser.utils;

public abstract class ParserUtils {

}
