package com.ralronia.aegis.workers;

import android.os.Build;

/**
 * Package private utility to sanitise device info strings.
 */
abstract class DeviceInfo {

    /**
     * These values are computed once, when the class loads.
     */
    public static final String manufacturer = sanitize(Build.MANUFACTURER);
    public static final String brand = sanitize(Build.BRAND);
    public static final String model = sanitize(Build.MODEL);
    public static final String device = sanitize(Build.DEVICE);
    public static final String product = sanitize(Build.PRODUCT);

    /**
     * String sanitizer for build info fields
     * @param in The input string
     * @return Equivalent string with null and empty values sanitized
     */
    public static String sanitize(String in) {
        if (in == null)
            return "NULLSTR";
        if (in.isEmpty())
            return "EMPTYSTR";
        return in;
    }
}
