/*
 * Reads device build strings once into static fields, marking null and empty as NULLSTR and
 * EMPTYSTR, and counts offline Widevine licenses for AnalyticsSession's device report.
 */
package com.ralronia.aegis.core.session;

import android.media.MediaDrm;
import android.os.Build;

import androidx.media3.common.C;

abstract class DeviceInfo {
    public final static String manufacturer = normalize(Build.MANUFACTURER);
    public final static String brand = normalize(Build.BRAND);
    public final static String model = normalize(Build.MODEL);
    public final static String device = normalize(Build.DEVICE);
    public final static String product = normalize(Build.PRODUCT);

    /**
     * Returns the number of stored offline key set ids, or -1 below API 29 or on any error;
     * forceL3 switches the security level before the query, and the DRM object is freed in
     * finally.
     */
    public static long offlineKeyCount(boolean forceL3) {
        MediaDrm drm = null;
        try {
            drm = new MediaDrm(C.WIDEVINE_UUID);
            if (forceL3) drm.setPropertyString("securityLevel", "L3");
            if (Build.VERSION.SDK_INT >= 29) return drm.getOfflineLicenseKeySetIds().size();
            else
                return -1;
        } catch (Exception e) {
            return -1;
        } finally {
            if (drm != null) {
                if (Build.VERSION.SDK_INT >= 28) drm.close();
                else drm.release();
            }
        }
    }

    public static String normalize(String attribute) {
        if (attribute == null) return "NULLSTR"; // attribute is null
        if (attribute.isEmpty()) return "EMPTYSTR";
        return attribute;
    }
}
