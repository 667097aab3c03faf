/*
 * Gets or releases the offline DRM license for one DownloadRequest2. requestLicense validates the
 * token and fetches the license, then writes the result or the DrmLicenseException into the
 * callback's SpecFetchTask instead of returning it; without a callback the outcome is dropped.
 * restoreLicense builds its own Cronet-backed factory and license helper and releases the given
 * key data.
 */
package com.ralronia.aegis.core.download;

import android.content.Context;
import android.util.Log;

import androidx.media3.exoplayer.drm.DrmSession;
import androidx.media3.exoplayer.drm.OfflineLicenseHelper;

import com.ralronia.aegis.core.net.CronetEngineProvider;
import com.ralronia.aegis.core.net.FallbackDataSource;
import com.ralronia.aegis.core.net.UserAgentHolder;
import com.ralronia.aegis.core.offline.DownloadRequest2;
import com.ralronia.aegis.core.offline.DrmLicenseException;
import com.ralronia.aegis.core.offline.LicenseDownloader;
import com.ralronia.aegis.core.offline.OfflineLicense;

import org.chromium.net.CronetEngine;
import org.json.JSONException;

public class OfflineLicenseRequester {
    public final Context context;
    public final DownloadRequest2 request;
    public final LicenseCallbackAdapter callback;
    /**
     * Shared across calls on this instance and never reset, so each requester retries at most
     * once.
     */
    public int retryCount = 0;

    public interface LicenseListener {
    }

    public OfflineLicenseRequester(Context context, DownloadRequest2 request) {
        this.context = context;
        this.request = request;
        callback=null;
    }

    public OfflineLicenseRequester(Context context, DownloadRequest2 request, LicenseCallbackAdapter callback) {
        this.context = context;
        this.request = request;
        this.callback = callback;
    }


    public final void requestLicense() {
        try {
            LicenseDownloader.validateToken(context, request);
            OfflineLicense licenseSpec = LicenseDownloader.fetchLicense(context, request);
            if (callback != null) {
                callback.owner.licenseSpec = licenseSpec;
            }
        } catch (DrmLicenseException ex) {
            // retry once for these license error codes
            if (retryCount == 0 && (ex.errorCode == 2036 || ex.errorCode == 2039)) {
                retryCount++;
                requestLicense();
            } else if (callback != null) {
                callback.owner.error = ex;
            }
        } catch (Exception ex) {
            // Other exceptions are only logged and leave the task's licenseSpec and error fields
            // untouched.
            Log.e("OffLicHlpr", Log.getStackTraceString(ex));
        }
    }

    public final void restoreLicense(byte[] data) throws DrmSession.DrmSessionException, JSONException {
        Context ctx = context;
        DownloadRequest2 req = request;
        String userAgent = UserAgentHolder.UserAgentBuilder.buildUserAgent();
        CronetEngineProvider cronetEngineProvider = new CronetEngineProvider(ctx);
        CronetEngine cronetEngine = cronetEngineProvider.engine;

       FallbackDataSource.FallbackDataSourceFactory factory = new FallbackDataSource.FallbackDataSourceFactory(cronetEngine);
       factory.userAgent = userAgent;
       OfflineLicenseHelper helper = LicenseDownloader.createLicenseHelper(ctx, factory, req).licenseHelper;

        synchronized (helper){
           // Null key data throws NullPointerException here, before releaseLicense is called.
           data.getClass();
           helper.releaseLicense(data);
        }
    }
}
