/*
 * Checks three rules under playback directly, without a server. Licence failures are mapped to SDK
 * error codes by request type and HTTP status. LoadErrorPolicy gives retry delays by attempt count
 * and refuses to retry parser, out-of-range and licence errors. SubtitleView places a bitmap cue
 * by its position, line, anchors and size. licenceError and failure build the same exception
 * chains and load infos that Media3 would pass in.
 */
package com.ralronia.aegis.core.playback;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.media3.common.C;
import androidx.media3.common.ParserException;
import androidx.media3.common.text.Cue;
import androidx.media3.datasource.DataSourceException;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.HttpDataSource;
import androidx.media3.exoplayer.drm.DrmSession;
import androidx.media3.exoplayer.drm.MediaDrmCallbackException;
import androidx.media3.exoplayer.source.LoadEventInfo;
import androidx.media3.exoplayer.source.MediaLoadData;
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy.LoadErrorInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.Collections;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The rules under playback: licence error codes, the load retry policy and where cues are drawn. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackRulesTest {
    /**
     * A single request spec is used for every exception and load event built here.
     */
    private static final DataSpec SPEC = new DataSpec(Uri.parse("http://127.0.0.1/api/license/clip1"));

    /** A licence request that the server answered with status, as the DRM session reports it. */
    private static int licenceError(WrappedDrmCallback.RequestType type, int status) {
        // Nests the HTTP status inside a LicenseException of the given type, then a callback
        // exception, then a session exception with code 6004. mapDrmException's first value is the
        // SDK code.
        IOException http = new HttpDataSource.InvalidResponseCodeException(status, null, null,
                Collections.emptyMap(), SPEC, new byte[0]);
        MediaDrmCallbackException callback = new MediaDrmCallbackException(SPEC, SPEC.uri,
                Collections.emptyMap(), 0, new WrappedDrmCallback.LicenseException(type, http));
        return PlaybackSource.mapDrmException(new DrmSession.DrmSessionException(callback, 6004)).first;
    }

    @Test
    public void licenceFailuresMapByRequestTypeAndStatus() {
        // KEY with 403 maps to 2005, KEY with 503 to 5152, and PROVISION with 403 to 6178.
        assertEquals(2005, licenceError(WrappedDrmCallback.RequestType.KEY, 403));
        assertEquals(5152, licenceError(WrappedDrmCallback.RequestType.KEY, 503));
        assertEquals(6178, licenceError(WrappedDrmCallback.RequestType.PROVISION, 403));
    }

    private static LoadErrorInfo failure(IOException e, int errorCount) {
        // errorCount is the attempt number that the retry delay depends on.
        return new LoadErrorInfo(new LoadEventInfo(0, SPEC, 0), new MediaLoadData(C.DATA_TYPE_MEDIA), e, errorCount);
    }

    @Test
    public void loadsAreRetriedInGrowingStepsExceptForFinalErrors() {
        LoadErrorPolicy policy = new LoadErrorPolicy();
        IOException network = new IOException("reset");
        // The first failure retries at once, the third after 2000 ms, and the tenth after 5000 ms.
        assertEquals(0, policy.getRetryDelayMsFor(failure(network, 1)));
        assertEquals(2000, policy.getRetryDelayMsFor(failure(network, 3)));
        assertEquals(5000, policy.getRetryDelayMsFor(failure(network, 10)));
        assertEquals(C.TIME_UNSET, policy.getRetryDelayMsFor(failure(ParserException.createForMalformedContainer("bad", null), 1)));
        // The out-of-range error is only the cause of the IOException, so the policy must look
        // through causes to find it.
        IOException outOfRange = new IOException(new DataSourceException(DataSourceException.POSITION_OUT_OF_RANGE));
        assertEquals(C.TIME_UNSET, policy.getRetryDelayMsFor(failure(outOfRange, 1)));
        // a refused licence is not asked for again
        assertEquals(C.TIME_UNSET, new WrappedDrmCallback.DrmLoadErrorPolicy().getRetryDelayMsFor(
                failure(new WrappedDrmCallback.LicenseException(WrappedDrmCallback.RequestType.KEY, network), 1)));
    }

    @Test
    public void aBitmapCueIsDrawnInTheSubtitleViewAtItsAnchors() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        SubtitleView view = new SubtitleView(activity);
        // A 400 by 200 view sits 100 px down inside a 400 by 400 parent. The rect is in the view's
        // own coordinates, so the margin does not shift it.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(400, 200);
        params.topMargin = 100;
        FrameLayout parent = new FrameLayout(activity);
        parent.addView(view, params);
        activity.setContentView(parent, new ViewGroup.LayoutParams(400, 400));
        shadowOf(getMainLooper()).idle();
        // a quarter of the width from the middle rightwards, ending at half the height
        view.setCues(Collections.singletonList(new Cue.Builder()
                .setBitmap(Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888))
                .setPosition(0.5f).setPositionAnchor(Cue.ANCHOR_TYPE_START)
                .setLine(0.5f, Cue.LINE_TYPE_FRACTION).setLineAnchor(Cue.ANCHOR_TYPE_END)
                .setSize(0.25f).build()));
        view.draw(new Canvas(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888)));
        // Left is 0.5 × 400 = 200 and the width is 0.25 × 400 = 100, so right is 300. The 2:1
        // bitmap makes the height 50. The line at 0.5 × 200 = 100 is the bottom because of the end
        // anchor, so top is 50.
        assertEquals(new Rect(200, 50, 300, 100), view.cueRenderers.get(0).bitmapRect);
    }
}
