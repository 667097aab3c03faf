/*
 * Wraps a UUID as an identifier whose equality and hash follow that UUID and whose text form is
 * the UUID string with its hyphens removed.
 */
package com.payu.crashlogger.request;

import java.util.UUID;

import kotlin.text.StringsKt;

public final class RequestId {

    static {
        new RequestId(new UUID(0L, 0L));
    }

    public final UUID uuid;

    public RequestId(UUID requestIdUUID) {
        // A null argument is replaced by a fresh random UUID, so uuid is never null.
        this.uuid = requestIdUUID != null ? requestIdUUID : UUID.randomUUID();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || !RequestId.class.equals(o.getClass())) return false;
        RequestId obj = (RequestId) o;
        return uuid.compareTo(obj.uuid) == 0;
    }

    @Override
    public int hashCode() {
        return uuid.hashCode();
    }

    @Override
    public String toString() {
        // A 36-character canonical UUID string becomes 32 hex characters.
        return StringsKt.replace(uuid.toString(), "-", "", false);
    }

}
