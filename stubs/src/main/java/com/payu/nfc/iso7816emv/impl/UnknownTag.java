package com.payu.nfc.iso7816emv.impl;

import com.payu.nfc.enums.DataType;
import com.payu.nfc.iso7816emv.TlvTag;

import java.util.Arrays;

/** Stand-in for PayU's EMV tag; also serves as the registry's known tags. */
public class UnknownTag implements TlvTag {
    private final byte[] tag;
    private final DataType type;
    private final String name;

    public UnknownTag(byte[] tag, DataType type, String name) {
        this.tag = tag;
        this.type = type;
        this.name = name;
    }

    @Override
    public byte[] getTagBytes() { return tag; }

    @Override
    public String getName() { return name; }

    @Override
    public boolean equals(Object other) {
        return other instanceof UnknownTag && Arrays.equals(tag, ((UnknownTag) other).tag);
    }

    @Override
    public int hashCode() { return Arrays.hashCode(tag); }
}
