/*
 * Reads a fixed list of Widevine properties from a short-lived MediaDrm into a JSONObject and
 * keeps it in cachedInfo, so later calls return the same object without opening the DRM again.
 * Each string property is read on its own, so a key the device rejects is left out while the rest
 * are still collected. The device unique id is never stored raw: it goes through PlaybackUtils.md5
 * and then PlaybackUtils.toHexString. The MediaDrm is released in a finally block whether or not
 * reading succeeded.
 */
package com.ralronia.aegis.core.util;

import android.media.MediaDrm;
import android.media.UnsupportedSchemeException;
import android.util.Log;

import androidx.media3.common.C;

import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class DrmInfoCache {

    public static volatile DrmInfoCache instance;

    public JSONObject cachedInfo;

    /**
     * Nothing is cached when the MediaDrm constructor throws UnsupportedSchemeException, so the
     * next call tries again.
     */
    public final JSONObject getDrmInfo() throws UnsupportedSchemeException {
        if (cachedInfo!=null) {
            return cachedInfo;
        }
        MediaDrm tmpDrm = new MediaDrm(C.WIDEVINE_UUID);
        final String queryKeys[] = {
                MediaDrm.PROPERTY_DESCRIPTION,
                MediaDrm.PROPERTY_VENDOR,
                MediaDrm.PROPERTY_VERSION,
                MediaDrm.PROPERTY_ALGORITHMS,
                "systemId",
                "securityLevel",
                "appId",
                "maxHdcpLevel",
                "hdcpLevel",
                "maxNumberOfSessions",
                "numberOfOpenSessions",
                "oemCryptoApiVersion"
        };
        JSONObject dataPropsJson = new JSONObject();
        try {
            for (String key : queryKeys) {
                try {
                    dataPropsJson.put(key, tmpDrm.getPropertyString(key));
                } catch (JSONException
                        | IllegalArgumentException
                        | IllegalStateException e) {
                    // continue with the remaining properties
                    Log.getStackTraceString(e);
                }
            }
            try {
                byte[] deviceUniqueIdBytes = tmpDrm.getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID);
                byte[] deviceUniqueIdBytesHashed = PlaybackUtils.md5(deviceUniqueIdBytes);
                String deviceUniqueIdHex = PlaybackUtils.toHexString(deviceUniqueIdBytesHashed);
                dataPropsJson.put(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID, deviceUniqueIdHex);
            } catch (JSONException
                    | IllegalArgumentException
                    | IllegalStateException
                    | NoSuchAlgorithmException e) {
                Log.getStackTraceString(e);
            }
        } finally {
            tmpDrm.release();
        }
        // A result with keys missing is still cached, so missing properties are not retried later.
        cachedInfo = dataPropsJson;
        return cachedInfo;
    }
}
