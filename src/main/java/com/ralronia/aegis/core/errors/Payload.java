/*
 * Serializable final class with no fields that only overrides toString.
 */
package com.ralronia.aegis.core.errors;

import java.io.Serializable;

public final class Payload implements Serializable {

    @Override
    public final String toString() {
        throw null;
    }
}
