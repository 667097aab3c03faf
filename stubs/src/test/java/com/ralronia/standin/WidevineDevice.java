// Stand-in for the device's Widevine DRM (android.media.MediaDrm), which Robolectric 4.18.1 doesn't
// shadow and whose native part isn't there: a Robolectric shadow of an L3 Widevine device that
// opens sessions and turns the content's init data into key requests, so that the SDK's own
// licence calls run. It holds no keys: every key response is refused, it stores no offline
// licence, and a key status query reports no time left.
package com.ralronia.standin;

import android.media.DeniedByServerException;
import android.media.MediaDrm;
import android.os.PersistableBundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

@Implements(MediaDrm.class)
public class WidevineDevice {
    /** The init data of each key request made, oldest first. */
    public static final List<byte[]> keyRequests = new CopyOnWriteArrayList<>();
    private static final AtomicInteger sessions = new AtomicInteger();
    private static final UUID WIDEVINE = UUID.fromString("edef8ba9-79d6-4ace-a3c8-27dcd51d21ed");

    @Implementation
    protected void native_setup(Object self, byte[] uuid, String packageName) { }

    @Implementation
    protected static boolean isCryptoSchemeSupportedNative(byte[] uuid, String mimeType, int level) {
        ByteBuffer id = ByteBuffer.wrap(uuid);
        return new UUID(id.getLong(), id.getLong()).equals(WIDEVINE);
    }

    @Implementation
    protected String getPropertyString(String name) {
        return "securityLevel".equals(name) ? "L3" : "";
    }

    @Implementation
    protected void setPropertyString(String name, String value) { }

    @Implementation
    protected byte[] getPropertyByteArray(String name) {
        return new byte[0];
    }

    @Implementation
    protected byte[] openSessionNative(int level) {
        return ("session" + sessions.incrementAndGet()).getBytes(StandardCharsets.US_ASCII);
    }

    @Implementation
    protected void closeSessionNative(byte[] sessionId) { }

    @Implementation
    protected MediaDrm.KeyRequest getKeyRequestNative(byte[] scope, byte[] init, String mimeType, int keyType,
            HashMap<String, String> parameters) {
        keyRequests.add(init == null ? scope : init);
        MediaDrm.KeyRequest request = ReflectionHelpers.callConstructor(MediaDrm.KeyRequest.class);
        ReflectionHelpers.setField(request, "mData", init == null ? scope : init);
        ReflectionHelpers.setField(request, "mDefaultUrl", "");
        ReflectionHelpers.setField(request, "mRequestType", MediaDrm.KeyRequest.REQUEST_TYPE_INITIAL);
        return request;
    }

    @Implementation
    protected byte[] provideKeyResponse(byte[] scope, byte[] response) throws DeniedByServerException {
        throw new DeniedByServerException("This device makes no keys");
    }

    @Implementation
    protected void restoreKeys(byte[] sessionId, byte[] keySetId) { }

    @Implementation
    protected void removeKeys(byte[] sessionId) { }

    @Implementation
    protected HashMap<String, String> queryKeyStatus(byte[] sessionId) {
        HashMap<String, String> status = new HashMap<>();
        status.put("LicenseDurationRemaining", "0");
        status.put("PlaybackDurationRemaining", "0");
        return status;
    }

    @Implementation
    protected List<byte[]> getOfflineLicenseKeySetIds() {
        return new ArrayList<>();
    }

    @Implementation
    protected int getSecurityLevel(byte[] sessionId) {
        return MediaDrm.SECURITY_LEVEL_SW_SECURE_CRYPTO;
    }

    @Implementation
    protected boolean requiresSecureDecoder(String mimeType, int level) {
        return false;
    }

    @Implementation
    protected PersistableBundle getMetricsNative() {
        return new PersistableBundle();
    }

    @Implementation
    protected void setPlaybackId(byte[] sessionId, String logSessionId) { }

    @Implementation
    protected void native_release() { }
}
