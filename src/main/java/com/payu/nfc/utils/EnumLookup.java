/*
 * Finds the constant of a CodedEnum type whose code equals an int by scanning all of its
 * constants, logging and returning null when none match.
 */
package com.payu.nfc.utils;

import com.payu.nfc.model.enums.CodedEnum;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public final class EnumLookup {

    public static <E extends CodedEnum> E findByCode(Class<E> classType, int code) {
        for (E it : classType.getEnumConstants()) {
            if (it.getCode() == code) {
                return it;
            }
        }
        log.debug("No enum {} found for code: {}", classType, code);
        return null;
    }

}
