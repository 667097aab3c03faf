package com.payu.nfc.iso7816emv;

/** Stand-in for PayU's TLV header: tag and length. */
public class TlvHeader {
    private TlvTag tag;
    private int length;

    public TlvTag getTag() { return tag; }
    public void setTag(TlvTag tag) { this.tag = tag; }
    public int getLength() { return length; }
    public void setLength(int length) { this.length = length; }
}
