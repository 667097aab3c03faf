/*
 * Classifies a response by its last two bytes as a StatusWord constant, then checks that constant
 * against a wanted set; isSuccess is that check against SW_9000 alone.
 */
package com.payu.nfc.utils;

import com.payu.nfc.enums.StatusWord;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.ArrayUtils;

@Slf4j
public final class StatusWords {

    public static boolean matchesAny(byte[] sw, StatusWord... statusWordTypes) {
        StatusWord type = findType(sw);
        log.debug("status word: {}", type);
        return type != null && ArrayUtils.contains(statusWordTypes, type);
    }

    public static boolean isSuccess(byte[] sw) {
        return matchesAny(sw, StatusWord.SW_9000);
    }

    private static StatusWord findType(byte[] sw) {
        // Input that is null or shorter than two bytes classifies as null, so matchesAny returns
        // false.
        if (sw != null && sw.length >= 2) {
            for (StatusWord it : StatusWord.values()) {
                // A one-byte StatusWord matches on the first of the last two bytes alone, while a
                // two-byte one must match both; the first match in values() order wins.
                if (it.getBytes().length == 1 && sw[sw.length - 2] == it.getBytes()[0] ||
                        sw[sw.length - 2] == it.getBytes()[0] && sw[sw.length - 1] == it.getBytes()[1]) {
                    return it;
                }
            }
        }
        return null;
    }

}
