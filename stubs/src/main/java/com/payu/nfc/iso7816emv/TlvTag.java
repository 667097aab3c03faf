package com.payu.nfc.iso7816emv;

/** Stand-in for PayU's EMV tag. */
public interface TlvTag {
    byte[] getTagBytes();

    String getName();

    /** Bit 6 of the first tag byte marks a constructed tag. */
    default boolean isConstructed() {
        byte[] tag = getTagBytes();
        return tag.length > 0 && (tag[0] & 0x20) != 0;
    }
}
