/*
 * Runs one of three deferred steps, chosen by mode, and each mode casts the loosely typed fields
 * to its own types. Mode 0 decides which stream type a LoadSpecPreparer should load, then either
 * reports an ErrorResult or posts a PlaybackTask to the preparer's main handler. Mode 1 passes
 * metadata and annotation text to processMeta. Any other mode tells every PlaybackEventListener of
 * a PlayerDelegate about a load error. Callers must pass objects that match the mode, or the casts
 * throw ClassCastException.
 */
package com.ralronia.aegis.core.playback;

import android.util.Log;

import com.ralronia.aegis.core.config.ErrorMessages;
import com.ralronia.aegis.core.util.PlaybackUtils;
import com.ralronia.aegis.media.ErrorDescription;
import com.ralronia.aegis.player.VdoInitParams;
import com.ralronia.aegis.player.VdoPlayer;

import java.util.concurrent.CopyOnWriteArraySet;

public final class EventDispatchTask implements Runnable {
    public final int mode;
    public final Object target;
    public final Object payload;
    public final Object extra;

    public EventDispatchTask(Object target, Object payload, int mode, Object extra) {
        this.mode = mode;
        this.target = target;
        this.payload = payload;
        this.extra = extra;
    }

    @Override
        public final void run() {
        switch (mode) {
            case 0:
                LoadSpecPreparer target = (LoadSpecPreparer) this.target;
                String payLoad = (String) this.payload;
                String extra = (String) this.extra;
                VdoInitParams params = target.initParams;
                StreamType streamType;
                // The checks run in order: offline eligibility comes before the playable flags,
                // and the tech names and selectFormat are used only when neither holds.
                if (PlaybackUtils.isOfflineEligible(params)) {
                    streamType = StreamType.OPEN_URL;
                } else if (target.flags.isPlayable()) {
                    streamType = StreamType.DASH;
                } else {
                    try {
                        int techCount = target.metaInfo.getTechNames().length;
                        // An empty tech list is reported as error 1223 and stops here, so
                        // selectFormat never runs without tech names.
                        if (techCount == 0) {
                            RequestError error = new RequestError("EmptyTech", -1, null, null);
                            target.reportError(new ErrorResult(1223, ErrorMessages.getMessage(1223), error));
                            return;
                        }
                        String allowedDomains[] = params.allowedDomains;
                        String videoId = params.otp;
                        // selectFormat may return null, which falls through to error 1220 below.
                        streamType = target.selectFormat(videoId, allowedDomains);
                    } catch (Exception e) {
                        String stackTrace = Log.getStackTraceString(e);
                        // A failure in the lookup becomes error 3102 and carries the exception's
                        // class name; a null or empty message is replaced with the stock text for
                        // 3102.
                        if (!PlaybackUtils.isOfflineEligible(params)) {
                            String msg = e.getMessage();
                            if (msg == null || msg.isEmpty()) {
                                msg = ErrorMessages.getMessage(3102);
                            }
                            RequestError error = new RequestError(e.getClass().getSimpleName(), -1, null, msg);
                            target.reportError(new ErrorResult(3102, msg, error));
                        }
                        return;
                    }
                }
                // A null type means no supported format was found and is reported as 1220;
                // otherwise payload and extra go to PlaybackTask as its third and fourth
                // arguments.
                if (streamType == null) {
                    RequestError error = new RequestError("UnsupportedTech", -1, null, null);
                    target.reportError(new ErrorResult(1220, ErrorMessages.getMessage(1220), error));
                } else {
                    target.mainHandler.post(new PlaybackTask(target, streamType, payLoad, extra));
                }
                return;

            case 1:
                target = (LoadSpecPreparer) this.target;
                payLoad = (String) this.payload;
                extra = (String) this.extra;
                // Metadata that arrives after the preparer was released is dropped instead of
                // processed.
                if (target.released) {
                    return;
                }
                target.processMeta(payLoad, extra);
                return;

            default:
                PlayerDelegate session = (PlayerDelegate) this.target;
                PlayerDelegate.Session2 second = (PlayerDelegate.Session2) this.payload;
                ErrorDescription eventData = (ErrorDescription) this.extra;
                // A null listener set means no one is told; the copy-on-write set lets listeners
                // be added or removed while this loop runs.
                CopyOnWriteArraySet<VdoPlayer.PlaybackEventListener> callbacks = session.listeners;
                if (callbacks != null) {
                    for (VdoPlayer.PlaybackEventListener cb : callbacks) {

                        VdoInitParams p = second.params;

                        cb.onLoadError(p, eventData);
                    }
                }
                return;

        }
    }

}
