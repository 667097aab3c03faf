package com.payu.nfc.iso7816emv;

/** Stand-in for PayU's TLV entry: tag, length and value. */
public class TlvData {
    private final TlvTag tag;
    private final int length;
    private final byte[] value;

    public TlvData(TlvTag tag, int length, byte[] value) {
        this.tag = tag;
        this.length = length;
        this.value = value;
    }

    public TlvTag getTag() { return tag; }

    public int getLength() { return length; }

    public byte[] getValue() { return value; }
}
