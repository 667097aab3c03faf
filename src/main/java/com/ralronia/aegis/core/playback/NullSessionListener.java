/*
 * Listener adding no behaviour; DrmSessionProvider gives it to every wrapped DRM callback.
 */
package com.ralronia.aegis.core.playback;

class NullSessionListener implements WrappedDrmCallback.Listener {

    public NullSessionListener() {}
}
