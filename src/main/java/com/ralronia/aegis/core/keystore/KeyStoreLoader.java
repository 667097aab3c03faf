/*
 * Loads the AndroidKeyStore once, when the class is first initialized. A failure leaves the static
 * block through sneakyThrow, so class initialization fails rather than hiding the error.
 */
package com.ralronia.aegis.core.keystore;

import java.security.KeyStore;

public final class KeyStoreLoader {
    static {
        try {
            KeyStore.getInstance("AndroidKeyStore").load(null);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any exception unchanged, checked ones included.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static final class Holder {
    }
}
