/*
 * Plain holder of a key, a value and a nullable order number.
 */
package com.ralronia.aegis.core.model;

public class PlaybackRecord {
    public String key;
    public String value;
    public Integer order;
}
