/*
 * Builds and caches a Widevine DRM session manager for a media item's DRM configuration. get
 * returns DRM_UNSUPPORTED when the item has no DRM configuration. Otherwise it rebuilds the
 * manager under the lock only when the configuration differs from the cached one.
 * createDrmSessionManager reads option flags from the license request headers and routes license
 * requests over HTTP to the configured license URI through a wrapping callback. It can optionally
 * pin the DRM engine to the L3 security level.
 */
package com.ralronia.aegis.core.playback;

import android.content.Context;
import android.util.Log;

import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.exoplayer.drm.DefaultDrmSessionManager;
import androidx.media3.exoplayer.drm.DrmSessionManager;
import androidx.media3.exoplayer.drm.DrmSessionManagerProvider;
import androidx.media3.exoplayer.drm.DummyExoMediaDrm;
import androidx.media3.exoplayer.drm.FrameworkMediaDrm;
import androidx.media3.exoplayer.drm.HttpMediaDrmCallback;
import androidx.media3.exoplayer.drm.UnsupportedDrmException;

import com.google.common.collect.ImmutableMap;
import com.ralronia.aegis.analytics.internal.AppAnalytics;
import com.ralronia.aegis.core.util.PlaybackUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;

public class DrmSessionProvider implements DrmSessionManagerProvider {

    /**
     * Guards the cached configuration and manager, so get reads and replaces the pair together.
     */
    public final Object lock;
    /**
     * One listener instance shared by every callback this provider builds.
     */
    public final WrappedDrmCallback.Listener sessionListener;

    /**
     * Configuration the cached manager was built for; null until the first DRM item arrives.
     */
    public MediaItem.DrmConfiguration drmConfiguration;
    public DefaultDrmSessionManager drmSessionManager;

    /**
     * Creates the lock and listener, and fills analyticsKey from the device flags.
     */
    public DrmSessionProvider(Context context) {
        sessionListener = new NullSessionListener();
        lock = new Object();
        if (analyticsKey == null) {
            analyticsKey = AppAnalytics.encodeDeviceFlags(context);
        }
    }

    // analytics
    public String analyticsKey;

    @Override
    public DrmSessionManager get(MediaItem mediaItem) {
        //noinspection ConstantConditions
        MediaItem.LocalConfiguration localConfiguration = mediaItem.localConfiguration;
        // A media item without localConfiguration throws NullPointerException here.
        MediaItem.DrmConfiguration drmConfiguration = localConfiguration.drmConfiguration;
        if (drmConfiguration == null) {
            // Clear content gets media3's shared manager that supports no DRM.
            return DrmSessionManager.DRM_UNSUPPORTED;
        }

        synchronized (lock) {
            // Rebuild only on a differing configuration. Against the initial null cache this is
            // always true; an equal configuration reuses the existing manager.
            if (!drmConfiguration.equals(this.drmConfiguration)) {
                this.drmConfiguration = drmConfiguration;
                drmSessionManager = createDrmSessionManager(drmConfiguration);
            }
            //noinspection ConstantConditions
            return drmSessionManager;
        }
    }

    /**
     * Builds a new manager on each call without touching the cache; get is what stores the result.
     */
    public final DefaultDrmSessionManager createDrmSessionManager(MediaItem.DrmConfiguration drmConfiguration) {
        ImmutableMap<String, String> licenseRequestHeaders = drmConfiguration.licenseRequestHeaders;
        byte[] sessionInitData = drmConfiguration.getKeySetId();

        // Options arrive as license request headers; a missing header reads as null.
        final String otp = licenseRequestHeaders.get("otp");
        final String videoIdPlaybackInfo = licenseRequestHeaders.get("playbackInfo");
        final String videoId = licenseRequestHeaders.get("videoId");
        final String wrappedValue = licenseRequestHeaders.get("wrapped");
        final String packageName = licenseRequestHeaders.get("packageName");
        final String userAgent = licenseRequestHeaders.get("userAgent");
        final String offlinePlaybackValue = licenseRequestHeaders.get("offlinePlayback");
        final String failOnKeyRequestWithExpiry = licenseRequestHeaders.get("failOnKeyRequestWithExpiry");
        final String l3enforcementValue = licenseRequestHeaders.get("l3EnforcementValue");
        final String l3enforcement = l3enforcementValue != null ? l3enforcementValue : "false";

        final String clientFrameworkDrmUri = drmConfiguration.licenseUri != null ? drmConfiguration.licenseUri.toString() : null;
        final String languageCode = licenseRequestHeaders.get("languageCode");
        final String fallbackLicenseServerArray = licenseRequestHeaders.get("fallbackLicenseServerArray");
        final String href = licenseRequestHeaders.get("href");
        final String playerViewId = licenseRequestHeaders.get("playerViewId");

        final String integrityCloudId = licenseRequestHeaders.get("integrityCloudId");
        final String enforceHardwareAttestationHeader = licenseRequestHeaders.get("enforceHardwareAttestation");
        final String enforceHardwareAttestationValue = enforceHardwareAttestationHeader != null ? enforceHardwareAttestationHeader : "false";
        final String appGalleryAppId = licenseRequestHeaders.get("appGalleryAppId");

        // Only the exact string true enables L3 enforcement or hardware attestation; absent
        // headers default to false.
        final boolean l3EnforcementEnabled = "true".equals(l3enforcement);
        final boolean enforceHardwareAttestation = "true".equals(enforceHardwareAttestationValue);

        // These flags need the header value to equal its own name, e.g. wrapped=wrapped; a value
        // of true leaves them off.
        final boolean isWrapped = "wrapped".equals(wrappedValue);
        final boolean isOffline = "offlinePlayback".equals(offlinePlaybackValue);
        final boolean shouldFailKeyRequestWithExpiry = "failOnKeyRequestWithExpiry".equals(failOnKeyRequestWithExpiry);

        byte[] offlineLicenseId = sessionInitData != null ? Arrays.copyOf(sessionInitData, sessionInitData.length) : null;
        final List<String> fallbackLicenseServers = new ArrayList<>();
        if (fallbackLicenseServerArray != null) {
            try {
                PlaybackUtils.parseStringList(fallbackLicenseServerArray);
            } catch (JSONException je) {
                Log.getStackTraceString(je);
            }
        }

        final DefaultHttpDataSource.Factory licenseFactory = new DefaultHttpDataSource.Factory()
                .setUserAgent(userAgent);

        // Forcing the default URL sends every license request to the configured license URI,
        // ignoring any URL carried inside the key request.
        HttpMediaDrmCallback vdoCallback = new HttpMediaDrmCallback(
                clientFrameworkDrmUri,
                /* forceDefaultLicenseUrl */ true,
                licenseFactory
        );

        // The manager talks only to this wrapper, which holds the HTTP callback, the wrapped flag,
        // the license URI and the shared listener.
        WrappedDrmCallback wrappedCallback = new WrappedDrmCallback(
                isWrapped,
                clientFrameworkDrmUri,
                vdoCallback, sessionListener,
                0
        );

        // Every key request through this callback carries an SDK identification header.
        vdoCallback.setKeyRequestProperty("vdo-sdk", "Aegis/1.29.6");

        final DefaultDrmSessionManager.Builder drmSessionBuilder = new DefaultDrmSessionManager.Builder();

        // Streaming gets the custom load error policy; offline playback keeps the builder's
        // default.
        if (!isOffline) {
            drmSessionBuilder.setLoadErrorHandlingPolicy(new WrappedDrmCallback.DrmLoadErrorPolicy());
        }

        // Widevine is used either way; only L3 enforcement swaps in a provider that pins the
        // security level.
        drmSessionBuilder.setUuidAndExoMediaDrmProvider(
                C.WIDEVINE_UUID,
                !l3EnforcementEnabled ?
                        FrameworkMediaDrm.DEFAULT_PROVIDER :
                        uuid -> {
                            // restrict the DRM engine to the L3 security level
                            try {
                                FrameworkMediaDrm mediaDrm = FrameworkMediaDrm.newInstance(uuid);
                                // The level is set on the fresh instance before any session is
                                // opened from it.
                                mediaDrm.setPropertyString("securityLevel", "L3");
                                return mediaDrm;
                            } catch (UnsupportedDrmException e) {
                                // If Widevine can't be created, a dummy DRM is returned instead of
                                // throwing from the provider.
                                return new DummyExoMediaDrm();
                            }
                        }
        );

        final DefaultDrmSessionManager defaultDrmSessionManager = drmSessionBuilder.build(wrappedCallback);
        // A stored key set id is handed to the manager as a separate copy.
        if (sessionInitData != null) {
            defaultDrmSessionManager.setMode(
                    0,
                    Arrays.copyOf(sessionInitData, sessionInitData.length)
            );
        }

        return defaultDrmSessionManager;
    }


}
