/*
 * Declares a session-manager listener type fixed to cast sessions, with an empty nested abstract
 * adapter class.
 */
package com.ralronia.aegis.cast.internal.volume;

import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;

public interface CastSessionListener extends SessionManagerListener<CastSession> {

    abstract class CastSessionAdapter {
    }
}
