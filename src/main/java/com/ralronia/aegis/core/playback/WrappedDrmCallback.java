/*
 * Wraps an HttpMediaDrmCallback so each failed key or provisioning request is rethrown with a
 * LicenseException cause naming the request type. It also supplies a load error policy that does
 * not retry when the error is a LicenseException. The constructors only validate and store their
 * arguments.
 */
package com.ralronia.aegis.core.playback;

import androidx.media3.common.C;
import androidx.media3.exoplayer.drm.ExoMediaDrm;
import androidx.media3.exoplayer.drm.HttpMediaDrmCallback;
import androidx.media3.exoplayer.drm.MediaDrmCallback;
import androidx.media3.exoplayer.drm.MediaDrmCallbackException;
import androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy;
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy;

import com.ralronia.aegis.core.util.PlaybackUtils;

import java.io.IOException;
import java.util.UUID;

/**
 * Implements MediaDrmCallback by handing its key and provisioning requests to the
 * HttpMediaDrmCallback it is given; a failed request comes back as a LicenseException.
 */
public class WrappedDrmCallback implements MediaDrmCallback {

    /**
     * Declares no methods; an instance is only stored.
     */
    public interface Listener {
    }

    public final Listener listener;
    public final HttpMediaDrmCallback httpMediaDrmCallback;

    public WrappedDrmCallback(final boolean pallyconKeyWrap, final String keyUrlTemplate,
                       final HttpMediaDrmCallback httpMediaDrmCallback,
                       final Listener listener) {
        // When the first flag is set, a null or empty key URL template is rejected; the template
        // itself is not stored.
        if (pallyconKeyWrap && PlaybackUtils.isNullOrEmpty(keyUrlTemplate)) {
            throw new IllegalArgumentException("invalid wrapped params");
        }
        this.listener = listener;
        this.httpMediaDrmCallback = httpMediaDrmCallback;
    }

    public WrappedDrmCallback(final boolean pallyconKeyWrap, final String keyUrlTemplate,
                       final HttpMediaDrmCallback httpMediaDrmCallback,
                       final Listener listener, final int flags) {
        // Same check and stored fields as the four-argument constructor.
        if (pallyconKeyWrap && PlaybackUtils.isNullOrEmpty(keyUrlTemplate)) {
            throw new IllegalArgumentException("invalid wrapped params");
        }
        this.listener = listener;
        this.httpMediaDrmCallback = httpMediaDrmCallback;
    }

    @Override
    public byte[] executeKeyRequest(UUID uuid, ExoMediaDrm.KeyRequest request)
            throws MediaDrmCallbackException {
        try {
            // A successful response's bytes pass through unchanged; only MediaDrmCallbackException
            // is caught, so other exceptions propagate as they are.
            return httpMediaDrmCallback.executeKeyRequest(uuid, request);
        } catch (MediaDrmCallbackException e) {
            throw wrap(e, RequestType.KEY);
        }
    }

    @Override
    public byte[] executeProvisionRequest(UUID uuid, ExoMediaDrm.ProvisionRequest provisionRequest)
            throws MediaDrmCallbackException {
        try {
            return httpMediaDrmCallback.executeProvisionRequest(uuid, provisionRequest);
        } catch (MediaDrmCallbackException e) {
            throw wrap(e, RequestType.PROVISION);
        }
    }

    /** A failed request reaches the session as a LicenseException that names its type. */
    private static MediaDrmCallbackException wrap(MediaDrmCallbackException e, RequestType type) {
        // Copies the data spec, redirect URI, headers and byte count so only the cause changes;
        // the LicenseException wraps the original's cause, not the original exception.
        return new MediaDrmCallbackException(e.dataSpec, e.uriAfterRedirects, e.responseHeaders,
                e.bytesLoaded, new LicenseException(type, e.getCause()));
    }

    public enum RequestType { PROVISION, KEY }


    public static class LicenseException extends IOException {
        /**
         * Records whether provisioning or a key request failed.
         */
        public final RequestType type;

        public LicenseException(RequestType type, Throwable cause) {
            super(cause);
            this.type = type;
        }
    }

    public static final class DrmLoadErrorPolicy extends DefaultLoadErrorHandlingPolicy {
        @Override
        public final long getRetryDelayMsFor(LoadErrorHandlingPolicy.LoadErrorInfo loadErrorInfo) {
            // license failures are not retried
            return loadErrorInfo.exception instanceof LicenseException
                    ? C.TIME_UNSET: super.getRetryDelayMsFor(loadErrorInfo);
        }
    }
}
