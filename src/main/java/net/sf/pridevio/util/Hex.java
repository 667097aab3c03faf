/*
 * Formats a byte as two and a short as four uppercase hex digits, zero-padded on the left.
 */
package net.sf.pridevio.util;

public final class Hex {

    public static String a(byte b) {
        int i = b & 0xFF;
        return ((((i < 16) ? "0" : "") + Integer.toHexString(i)).toUpperCase());
    }

    public static String b(short s) {
        int i = s & 0xffff;
        String result = ((i < 4096 ? "0" : "")
                + (i < 256 ? "0" : "")
                + (i < 16 ? "0" : "")
                        + Integer.toHexString(s));
        // toHexString gets the sign-extended short, so (short) -32768 yields "ffff8000"; keeping
        // the last four chars gives "8000".
        if (result.length() > 4) {
            result = result.substring(result.length() - 4, result.length());
        }
        return (result.toUpperCase());
    }

}
