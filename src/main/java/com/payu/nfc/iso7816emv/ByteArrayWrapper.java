/*
 * Makes a byte array compare and hash by content, so arrays can serve as keys in hash-based
 * collections.
 */
package com.payu.nfc.iso7816emv;

import java.util.Arrays;

public final class ByteArrayWrapper {
    /**
     * The hash is computed once and the array is not copied. Changing the array after wrapping
     * makes hashCode and equals disagree.
     */
    public final int hash;
    public final byte[] bytes;

    public ByteArrayWrapper(byte[] bytes) {
        this.bytes = bytes;
        this.hash = Arrays.hashCode(bytes);
    }

    @Override
    public final boolean equals(Object object) {
        if (!(object instanceof ByteArrayWrapper)) {
            return false;
        }
        byte[] other = ((ByteArrayWrapper) object).bytes;
        return Arrays.equals(bytes, other);
    }

    @Override
    public final int hashCode() {
        return hash;
    }
}
