package com.payu.nfc.enums;

/** Stand-in for PayU's ISO 7816 status words; a one-byte word matches on SW1 alone. */
public enum StatusWord {
    SW_9000(0x90, 0x00),
    SW_61(0x61),
    SW_6A82(0x6A, 0x82),
    SW_6C(0x6C),
    SW_6D00(0x6D, 0x00);

    private final byte[] bytes;

    StatusWord(int... values) {
        bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) bytes[i] = (byte) values[i];
    }

    public byte[] getBytes() {
        return bytes;
    }
}
