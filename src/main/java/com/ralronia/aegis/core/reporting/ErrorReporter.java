package com.ralronia.aegis.core.reporting;

/**
 * The process-wide error reporter that PlaybackSource fetches when a licence error asks for a
 * retry (2036, 2039).
 */
public final class ErrorReporter {
    private static ErrorReporter instance;

    public static synchronized ErrorReporter getInstance() {
        if (instance == null) {
            instance = new ErrorReporter();
        }
        return instance;
    }
}
