package com.payu.nfc.iso7816emv;

import com.payu.nfc.enums.DataType;
import com.payu.nfc.iso7816emv.impl.UnknownTag;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for PayU's EMV tag registry: the common tags of a card's answers, by their bytes. */
public final class TagRegistry {
    public static final Map<ByteArrayWrapper, TlvTag> TAGS = new HashMap<>();

    public static final TlvTag FCI_TEMPLATE = add(new byte[]{0x6F}, DataType.TEMPLATE, "File Control Information Template");
    public static final TlvTag DEDICATED_FILE_NAME = add(new byte[]{(byte) 0x84}, DataType.BINARY, "Dedicated File Name");
    public static final TlvTag FCI_PROPRIETARY = add(new byte[]{(byte) 0xA5}, DataType.TEMPLATE, "FCI Proprietary Template");
    public static final TlvTag APPLICATION_LABEL = add(new byte[]{0x50}, DataType.ASCII_STRING, "Application Label");
    public static final TlvTag PAN = add(new byte[]{0x5A}, DataType.BCD, "Application Primary Account Number");
    public static final TlvTag TRACK_2 = add(new byte[]{0x57}, DataType.BINARY, "Track 2 Equivalent Data");
    public static final TlvTag RECORD_TEMPLATE = add(new byte[]{0x70}, DataType.TEMPLATE, "Record Template");
    public static final TlvTag RESPONSE_TEMPLATE_2 = add(new byte[]{0x77}, DataType.TEMPLATE, "Response Message Template Format 2");
    public static final TlvTag PDOL = add(new byte[]{(byte) 0x9F, 0x38}, DataType.DOL, "Processing Options Data Object List");

    private TagRegistry() {
    }

    private static TlvTag add(byte[] bytes, DataType type, String name) {
        TlvTag tag = new UnknownTag(bytes, type, name);
        TAGS.put(new ByteArrayWrapper(bytes), tag);
        return tag;
    }
}
