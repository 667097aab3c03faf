/*
 * Downloads offline Widevine licenses for a DownloadRequest2. downloadLicense loads the DASH
 * manifest over Cronet or from a local file and reads the DRM-bearing format of the first period.
 * It then gets an OfflineLicenseHelper from createLicenseHelper, requests a license, checks that
 * both remaining durations are reported, releases the helper and wraps the key set id in an
 * OfflineLicense. fetchLicense wraps that flow, maps each failure to DrmLicenseException codes and
 * rethrows without a throws clause. validateToken separately rejects token parameters that do not
 * parse as JSON.
 */
package com.ralronia.aegis.core.offline;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.util.Pair;

import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.datasource.HttpDataSource;
import androidx.media3.exoplayer.dash.DashUtil;
import androidx.media3.exoplayer.dash.manifest.DashManifest;
import androidx.media3.exoplayer.dash.manifest.DashManifestParser;
import androidx.media3.exoplayer.dash.manifest.Period;
import androidx.media3.exoplayer.dash.manifest.Representation;
import androidx.media3.exoplayer.drm.DefaultDrmSessionManager;
import androidx.media3.exoplayer.drm.DrmSession;
import androidx.media3.exoplayer.drm.DrmSessionEventListener;
import androidx.media3.exoplayer.drm.UnsupportedDrmException;
import androidx.media3.exoplayer.drm.FrameworkMediaDrm;
import androidx.media3.exoplayer.drm.HttpMediaDrmCallback;
import androidx.media3.exoplayer.drm.OfflineLicenseHelper;
import androidx.media3.exoplayer.drm.UnsupportedDrmException;
import androidx.media3.exoplayer.source.chunk.BundledChunkExtractor;
import androidx.media3.exoplayer.upstream.ParsingLoadable;

import com.google.common.base.Preconditions;
import com.ralronia.aegis.analytics.internal.AppAnalytics;
import com.ralronia.aegis.core.errors.Marker;
import com.ralronia.aegis.core.net.CronetEngineProvider;
import com.ralronia.aegis.core.net.FallbackDataSource;
import com.ralronia.aegis.core.net.UserAgentHolder;
import com.ralronia.aegis.core.playback.WrappedDrmCallback;
import com.ralronia.aegis.core.util.PlaybackUtils;
import com.ralronia.aegis.player.VdoInitParams;

import java.io.File;
import java.io.IOException;
import java.security.cert.CertificateException;
import java.util.HashMap;
import java.util.Objects;

import javax.net.ssl.SSLHandshakeException;

import org.chromium.net.CronetEngine;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class LicenseDownloader {
    /**
     * Throws IOException from manifest or format loading and JSONException from token parsing, and
     * rethrows license helper errors after logging them; callers that need error codes go through
     * fetchLicense.
     */
    public static OfflineLicense downloadLicense(Context context,
                                                 DownloadRequest2 downloadRequest)
            throws IOException, JSONException {

        String userAgent = UserAgentHolder.UserAgentBuilder.buildUserAgent();
        CronetEngine cronetEngine = new CronetEngineProvider(context).engine;

        // prepare DS.Factory to create instances of FallbackDataSource
        FallbackDataSource.FallbackDataSourceFactory factory = new FallbackDataSource.FallbackDataSourceFactory(cronetEngine);
        factory.userAgent = userAgent;

        // retrieve DASH manifest
        DashManifest manifest;
        if (downloadRequest.manifestUrl.startsWith("http")) {
            FallbackDataSource dataSource = new FallbackDataSource(factory.userAgent, cronetEngine);

            Uri url = Uri.parse(downloadRequest.manifestUrl);
            DashManifestParser parser = new DashManifestParser();
            ParsingLoadable<DashManifest> loadable =
                new ParsingLoadable<DashManifest>(dataSource, url, C.DATA_TYPE_MANIFEST, parser);
            // load blocks the calling thread until the manifest is fetched and parsed; a null
            // result becomes NullPointerException through requireNonNull.
            loadable.load();
            manifest = Objects.requireNonNull(loadable.getResult());
        } else {
            String localUrlString = downloadRequest.manifestUrl.replace("file://", "");
            FallbackDataSource dataSource = new FallbackDataSource(factory.userAgent, cronetEngine);

            Uri url = Uri.fromFile(new File(localUrlString));
            DashManifestParser parser = new DashManifestParser();
            ParsingLoadable<DashManifest> loadable =
                new ParsingLoadable<DashManifest>(dataSource, url, C.DATA_TYPE_MANIFEST, parser);
            loadable.load();
            manifest = Objects.requireNonNull(loadable.getResult());
        }

        // format of the first video (or else audio) representation of the first period,
        // merged with the sample format when an initialization segment exists
        FallbackDataSource dataSource = new FallbackDataSource(factory.userAgent, cronetEngine);

        // Throws if the manifest has no periods; only the first period's DRM data is ever used.
        Period firstPeriod = manifest.getPeriod(0);

        // The format of the first video (or else audio) representation, merged with the sample
        // format of its initialization segment. With neither, format is null and the license step
        // below throws.
        Format format = DashUtil.loadFormatWithDrmInitData(dataSource, firstPeriod);

        // retrieve the offline license
        byte[] keySetId;
        LicenseHelperHolder licenseHelperHolder;
        try {
            // create downloadable offline license helper wrapper
            licenseHelperHolder = createLicenseHelper(context, factory, downloadRequest);
            OfflineLicenseHelper licenseHelper = licenseHelperHolder.licenseHelper;
            synchronized (licenseHelper) {
                // A loaded format without DRM init data is rejected here as
                // IllegalArgumentException.
                Preconditions.checkArgument(format.drmInitData != null);
                // Blocking license request through the WrappedDrmCallback set up in
                // createLicenseHelper; the returned key set id identifies the stored offline
                // license.
                keySetId = licenseHelper.downloadLicense(format);
            }
        } catch (Exception e) {
            Log.e("OffLicDlStep", Log.getStackTraceString(e));
            // Rethrows the original exception so fetchLicense can classify it; Java's precise
            // rethrow lets this compile under the declared IOException and JSONException.
            throw e;
        }

        try {
            // both remaining durations of the new key set must be present
            Pair<Long, Long> remainingDurations = licenseHelperHolder.licenseHelper.getLicenseDurationRemainingSec(keySetId);
            Objects.requireNonNull(remainingDurations.first);
            Objects.requireNonNull(remainingDurations.second);
            // Release comes after the duration query because that query needs the live helper.
            licenseHelperHolder.licenseHelper.release();

            // Only the key set id is returned; the durations are checked but not kept.
            OfflineLicense offlineLicense = new OfflineLicense();
            offlineLicense.keySetId = keySetId;
            return offlineLicense;
        } catch (Exception e) {
            Log.e("OffLicDlStep", Log.getStackTraceString(e));
            throw e;
        }
    }

    /**
     * Builds the Widevine session manager and offline helper for the request's license URL. When
     * licenseTokenParams is present, it first trims the URL at "/wv" and validates the token
     * fields, and JSONException or IllegalArgumentException from that step propagate. Failures
     * while building the DRM objects are only logged, and the holder comes back with licenseHelper
     * null.
     */
    public static LicenseHelperHolder createLicenseHelper(Context context,
                                                   FallbackDataSource.FallbackDataSourceFactory factory,
                                                   DownloadRequest2 downloadRequest)
            throws JSONException {

        // Chooses the MediaDrm provider below: true selects PlaybackUtils.L3_DRM_PROVIDER, false
        // the framework default.
        boolean enforceL1 = PlaybackUtils.isEnforceAl3(downloadRequest.metadata);
        String licenseUrl = downloadRequest.licenseUrl;
        String licenseTokenParams = downloadRequest.licenseTokenParams;

        LicenseHelperHolder lhh = new LicenseHelperHolder();
        boolean sasnJwtTokenGiven = licenseTokenParams != null;
        if (sasnJwtTokenGiven) {
            try {
                final String vdo_endpoint_str = "/wv";
                // Example: /lic/wv/key becomes /lic, and a URL without "/wv" is kept whole. A null
                // licenseUrl throws NullPointerException here, which is rethrown as
                // IllegalArgumentException.
                int location = licenseUrl.indexOf(vdo_endpoint_str);
                if (location >= 0) {
                    licenseUrl = licenseUrl.substring(0, location);
                }
            } catch (Exception e) {
                throw new IllegalArgumentException(e.getMessage());
            }

            // Token parameters must be a JSON object with a "token" string; a missing key throws
            // JSONException out of this method.
            JSONObject jsonObject = new JSONObject(licenseTokenParams);
            final String vdo_otp_str = "token";
            final String vdo_playbackInfo_str = "playbackInfo";
            // isDottedPair picks the branch: matching tokens also need a videoId that
            // encodeVideoId accepts, while other tokens must carry a playbackInfo string.
            if (PlaybackUtils.isDottedPair(jsonObject.getString(vdo_otp_str))) {
                String vdoOtp = jsonObject.getString(vdo_otp_str);
                String vdoVideoId = jsonObject.getString("videoId");
                // Any failure in this block, from either check, is reported with the same videoId
                // message.
                try {
                    if (!PlaybackUtils.isDottedPair(vdoOtp)) {
                        throw new IllegalArgumentException("token is not in required format");
                    }
                    vdoVideoId = PlaybackUtils.encodeVideoId(vdoVideoId);
                } catch (Exception e) {
                    throw new IllegalArgumentException("videoId is not in required format");
                }

                String[] resolverOverrides = new String[0];
                HashMap customParams = new HashMap<>();
                new VdoInitParams(
                        vdoOtp, vdoVideoId, null,
                        false,
                        null,
                        0L,
                        2147483647L,
                        Integer.MIN_VALUE,
                        true,
                        -1,
                        true,
                        false,
                        false,
                        Integer.MAX_VALUE,
                        resolverOverrides,
                        false,
                        true,
                        false,
                        null,
                        customParams,
                        null,
                        false,
                        null,
                        null,
                        null
                );
            } else { // RSA and AES type control token
                String vdo_otp = jsonObject.getString(vdo_otp_str);
                String vdo_playbackInfo = jsonObject.getString(vdo_playbackInfo_str);
                String[] resolverOverrides = new String[0];
                HashMap customParams = new HashMap<>();
                new VdoInitParams(
                        vdo_otp, vdo_playbackInfo, null,
                        false,
                        null,
                        0L,
                        2147483647L,
                        0,
                        true,
                        -1,
                        true,
                        false,
                        false,
                        Integer.MAX_VALUE,
                        resolverOverrides,
                        false,
                        true,
                        false,
                        null,
                        customParams,
                        null,
                        false,
                        null,
                        null,
                        null
                );
            }
        }

        String packageName = null;

        if (context != null) {
            packageName = context.getApplicationContext().getPackageName();
        }
        boolean nativeLoaded = AppAnalytics.nativeLoaded;
        AppAnalytics.encodeDeviceFlags(context);

        try {


            // create custom DrmSessionManager to customize force L1
            DefaultDrmSessionManager.Builder builder = new DefaultDrmSessionManager.Builder();
            // Widevine UUID paired with the framework provider or the L3 provider, depending on
            // enforceL1.
            builder.setUuidAndExoMediaDrmProvider(C.WIDEVINE_UUID,
                !enforceL1
                ? FrameworkMediaDrm.DEFAULT_PROVIDER
                : PlaybackUtils.L3_DRM_PROVIDER);

            // License loads use the retry policy from WrappedDrmCallback instead of the default.
            builder.setLoadErrorHandlingPolicy(new WrappedDrmCallback.DrmLoadErrorPolicy());
            builder.setKeyRequestParameters(null);

            // false lets a license URL carried in the key request override licenseUrl; licenseUrl
            // is used only when the request has none.
            HttpMediaDrmCallback httpDrmCallback = new HttpMediaDrmCallback(licenseUrl, false, factory);
            EmptyDrmCallback listener = new EmptyDrmCallback();
            // WrappedDrmCallback receives the token flag and the trimmed URL together with the
            // HTTP callback it wraps; the listener adds no handling.
            DefaultDrmSessionManager drmSessionManager = builder
                .build(new WrappedDrmCallback(sasnJwtTokenGiven, licenseUrl, httpDrmCallback, listener));

            DrmSessionEventListener.EventDispatcher eventDispatcher = new DrmSessionEventListener.EventDispatcher();
            OfflineLicenseHelper licenseHelper =
                new OfflineLicenseHelper(drmSessionManager, eventDispatcher);
            lhh.licenseHelper = licenseHelper;
            return lhh;
        } catch (Exception e) {
            Log.e(LicenseHelperHolder.class.getName(), Log.getStackTraceString(e));
            return lhh;
        }
    }

    /**
     * Checks only that licenseTokenParams, when present, parses as a JSON object, and reads
     * "token" if that key exists. Any JSONException becomes DrmLicenseException 1050 with response
     * code -1. A null parameter string, or one that passes, returns a new Marker.
     */
    public static Marker validateToken(Context context,
                                       DownloadRequest2 downloadRequest) throws DrmLicenseException {

        String tstJwt = downloadRequest.licenseTokenParams;
        if (tstJwt != null) {
            try {
                JSONObject jwtJson = new JSONObject(tstJwt);
                if (jwtJson.has("token")) {
                    jwtJson.getString("token");
                }
            } catch (JSONException e) {
                String detail = e.getClass().getSimpleName() + ": " + e.getMessage();
                int responseCode = -1;
                throw new DrmLicenseException(1050, responseCode, detail, e);
            }
        }

        return new Marker();
    }

    /**
     * Runs downloadLicense and converts every failure into a DrmLicenseException. DRM session
     * errors have their cause chain searched for a LicenseException or an HTTP failure;
     * IllegalStateException and UnsupportedDrmException give 1060; interruption and everything
     * else give 1050. The exception leaves through sneakyThrow, so callers must catch Exception or
     * Throwable to see it.
     */
    public static OfflineLicense fetchLicense(final Context context,
                                                  final DownloadRequest2 downloadRequest) {

        try {
            // Defaults kept when a session error matches neither case below.
            int errorCode = 1060, responseCode = -1;
            String detail;

            try {
                // declares the checked exceptions caught below for this block
                if (false) {
                    throw (UnsupportedDrmException) null;
                }
                if (false) {
                    throw (InterruptedException) null;
                }
                return downloadLicense(context, downloadRequest);
            } catch (DrmSession.DrmSessionException e) {
                detail = e.getClass().getSimpleName() + ": " + e.getMessage();

                Throwable ex = e.getCause();
                WrappedDrmCallback.LicenseException licenseException = null;
                // Walks the whole cause chain so a LicenseException wrapped at any depth is found;
                // the first one wins.
                while (ex != null) {
                    if (ex instanceof WrappedDrmCallback.LicenseException) {
                        licenseException = (WrappedDrmCallback.LicenseException) ex;
                        break;
                    }
                    ex = ex.getCause();
                }

                if (licenseException != null) {
                    // A found LicenseException resets the code to 0, with response code 0, unless
                    // the TLS checks below set 1052 or 1053.
                    errorCode = 0;
                    if (licenseException.getCause() instanceof SSLHandshakeException) {
                        // A certificate problem behind the handshake gives 1052; other handshake
                        // failures give 1053.
                        if (licenseException.getCause().getCause() instanceof CertificateException) {
                            errorCode = 1052;
                        } else {
                            errorCode = 1053;
                        }
                        responseCode = 0;
                        detail = "Unable to establish a secure connection";
                    } else {
                        detail = licenseException.getClass().getSimpleName();
                        responseCode = 0;
                    }
                } else {
                    // Only a direct HttpDataSourceException cause gives 1050. An
                    // InvalidResponseCodeException also supplies its status, so a 403 gives the
                    // detail "License denied: 403". Other causes keep 1060 and -1.
                    if (e.getCause() instanceof HttpDataSource.HttpDataSourceException) {
                        if (e.getCause() instanceof HttpDataSource.InvalidResponseCodeException) {
                            responseCode = ((HttpDataSource.InvalidResponseCodeException) e.getCause()).responseCode;
                            detail = "License denied: " + responseCode;
                        }
                        errorCode = 1050;
                    }
                }
                // A found LicenseException replaces the session exception as the cause, so callers
                // see the license failure directly.
                throw new DrmLicenseException(errorCode, responseCode, detail,
                        licenseException != null ? licenseException : e);
            } catch (IllegalStateException | UnsupportedDrmException e) {
                detail = e.getClass().getSimpleName() + ": " + e.getMessage();
                throw new DrmLicenseException(1060, -1, detail, e);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that catching cleared, so code further up on this
                // thread can still see it.
                Thread.currentThread().interrupt();
                detail = e.getClass().getSimpleName() + ": " + e.getMessage();
                throw new DrmLicenseException(1050, -1, detail, e);
            } catch (Exception e) {
                detail = e.getClass().getSimpleName() + ": " + e.getMessage();
                throw new DrmLicenseException(1050, -1, detail, e);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased, so no check happens and the original Throwable propagates; the
        // declared RuntimeException is never actually returned.
        throw (T) thrown;
    }

}
