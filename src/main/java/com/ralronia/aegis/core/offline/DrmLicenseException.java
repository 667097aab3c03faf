/*
 * Checked exception carrying a numeric error code, a response code (-1 when none applies) and a
 * detail text; its message joins all three as [code, response, detail].
 */
package com.ralronia.aegis.core.offline;

public class DrmLicenseException extends Exception {
    public final int errorCode;
    public final int responseCode;

    public final String detail;

    public DrmLicenseException(int errorCode, int responseCode, String message,
                        Exception cause) {
        super("[" + errorCode + ", " + responseCode + ", " + message + "]",
                cause);
        this.errorCode = errorCode;
        this.responseCode = responseCode;
        this.detail = message;
    }
}
