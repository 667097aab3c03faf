/*
 * Declares a request type that adds nothing to V2ApiBase and inherits all of its behaviour.
 */
package com.payu.india.Model;

import com.payu.paymentparamhelper.V2ApiBase;

public class EncryptedRequest extends V2ApiBase {}
