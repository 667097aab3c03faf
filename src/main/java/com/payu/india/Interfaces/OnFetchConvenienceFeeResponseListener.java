/*
 * Declares an empty listener interface with no methods to implement.
 */
package com.payu.india.Interfaces;

public interface OnFetchConvenienceFeeResponseListener {}
