package com.payu.nfc.model.enums;

/** Stand-in for PayU's enums that carry a numeric code. */
public interface CodedEnum {
    int getCode();
}
