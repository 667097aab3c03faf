/*
 * Holds one static, mutable multimap shared by the whole process, where each key maps to a list of
 * values.
 */
package com.payu.nfc.utils;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections4.multimap.ArrayListValuedHashMap;

@Slf4j
public final class SharedCache {

    public static final ArrayListValuedHashMap<Object, Object> cache = new ArrayListValuedHashMap<>();

}
