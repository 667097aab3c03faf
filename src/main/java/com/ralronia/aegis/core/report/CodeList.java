/*
 * Fixed list of eight integer codes, built once when the class loads and shared through the static
 * field.
 */
package com.ralronia.aegis.core.report;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class CodeList {

    public static final List<Integer> codes;

    static {
        codes = CollectionsKt.listOf(new Integer[]{
                1304,
                1318,
                5120,
                5114,
                6120,
                5124,
                5130,
                5110
        });
    }

}
