/*
 * Immutable holder for one error text, the value type of the localized error tables.
 */
package com.ralronia.aegis.core.config;

import androidx.annotation.NonNull;

public class ErrorMessage {
    
    public final String message;

    public ErrorMessage(@NonNull String message) {
        this.message = message;
    }
}
