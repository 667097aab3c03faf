/*
 * Holds a fixed list of six integer codes in one public array.
 */
package com.ralronia.aegis.media;

public final class ErrorCodes {
    public static final Integer[] codes = new Integer[]{
            5151,
            5133,
            6130,
            6177,
            6120,
            6122
    };
}
