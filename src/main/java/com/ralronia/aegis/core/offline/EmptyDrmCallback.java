package com.ralronia.aegis.core.offline;

import com.ralronia.aegis.core.playback.WrappedDrmCallback;

// listener without any behaviour of its own
class EmptyDrmCallback implements WrappedDrmCallback.Listener {
    /**
     * Handed to WrappedDrmCallback in createLicenseHelper, which needs a listener.
     */
    public EmptyDrmCallback() {
    }
}
