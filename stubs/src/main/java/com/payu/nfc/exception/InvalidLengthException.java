package com.payu.nfc.exception;

/** Stand-in for PayU's exception for TLV data too short to read. */
public class InvalidLengthException extends RuntimeException {
    public InvalidLengthException(String message) {
        super(message);
    }
}
