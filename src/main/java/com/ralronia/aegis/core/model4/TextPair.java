/*
 * Holds two public strings as a plain mutable pair.
 */
package com.ralronia.aegis.core.model4;

@SuppressWarnings("unused")
public class TextPair {
    public String first, second;
}
