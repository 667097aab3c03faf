/*
 * Mutable box for an OfflineLicenseHelper; the field stays null when helper creation fails.
 */
package com.ralronia.aegis.core.offline;

import androidx.media3.exoplayer.drm.OfflineLicenseHelper;

public class LicenseHelperHolder {
    public OfflineLicenseHelper licenseHelper;

    public LicenseHelperHolder() {
    }
}
