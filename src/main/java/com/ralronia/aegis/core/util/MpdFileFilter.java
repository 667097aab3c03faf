/*
 * Filters directory listings to names ending in ".mpd"; the check is case-sensitive.
 */
package com.ralronia.aegis.core.util;

import java.io.File;
import java.io.FilenameFilter;

public final class MpdFileFilter implements FilenameFilter {
    @Override
    public final boolean accept(File dir, String name) {
        return name.endsWith(".mpd");
    }
}
