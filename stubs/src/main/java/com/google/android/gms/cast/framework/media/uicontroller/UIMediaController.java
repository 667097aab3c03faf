// Stand-in for the Cast framework's UIMediaController (play-services-cast-framework): binds views
// to the current cast session's RemoteMediaClient. Bound texts, seek bar and play/pause image
// follow its status and progress; the forward, rewind, play/pause and closed-caption views send
// their commands to it (closed caption turns the first text track on, or all off). The image view
// shows its placeholder (no images are fetched here).
package com.google.android.gms.cast.framework.media.uicontroller;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaSeekOptions;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.MediaTrack;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.ImageHints;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.cast.framework.media.widget.CastSeekBar;

import java.util.ArrayList;
import java.util.List;

public class UIMediaController {
    private final List<Runnable> updaters = new ArrayList<>();
    private final RemoteMediaClient client;
    private final RemoteMediaClient.Callback callback = new RemoteMediaClient.Callback() {
        @Override
        public void onStatusUpdated() {
            update();
        }
    };
    private final RemoteMediaClient.ProgressListener progressListener = (progressMs, durationMs) -> update();

    /**
     * Binds only to the session current at construction; the library's controller listens for
     * sessions starting and ending and rebinds its views to each.
     */
    public UIMediaController(Activity activity) {
        CastSession session = CastContext.getSharedInstance(activity).getSessionManager().getCurrentCastSession();
        client = session != null ? session.getRemoteMediaClient() : null;
        if (client != null) {
            client.registerCallback(callback);
            client.addProgressListener(progressListener, 1000L);
        }
    }

    public void dispose() {
        if (client != null) {
            client.unregisterCallback(callback);
            client.removeProgressListener(progressListener);
        }
    }

    public RemoteMediaClient getRemoteMediaClient() {
        return client;
    }

    public void bindTextViewToMetadataOfCurrentItem(TextView view, String key) {
        bind(() -> {
            MediaInfo info = client.getMediaInfo();
            view.setText(info != null && info.getMetadata() != null ? info.getMetadata().getString(key) : null);
        });
    }

    public void bindImageViewToImageOfCurrentItem(ImageView view, ImageHints hints, int placeholderResId) {
        view.setImageResource(placeholderResId);
    }

    public void bindSeekBar(CastSeekBar seekBar) {
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser && client != null) {
                    client.seek(new MediaSeekOptions.Builder().setPosition(progress).build());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        bind(() -> {
            seekBar.setMax((int) Math.max(0, client.getStreamDuration()));
            seekBar.setProgress((int) client.getApproximateStreamPosition());
        });
    }

    /**
     * showsHoursIfNoDuration is ignored here, unlike the library; DateUtils.formatElapsedTime
     * shows hours only from one hour on.
     */
    public void bindTextViewToStreamPosition(TextView view, boolean showsHoursIfNoDuration) {
        bind(() -> view.setText(DateUtils.formatElapsedTime(client.getApproximateStreamPosition() / 1000)));
    }

    public void bindTextViewToStreamDuration(TextView view) {
        bind(() -> view.setText(DateUtils.formatElapsedTime(Math.max(0, client.getStreamDuration()) / 1000)));
    }

    public void bindViewToForward(View view, long skipStepMs) {
        view.setOnClickListener(v -> seekBy(skipStepMs));
    }

    public void bindViewToRewind(View view, long skipStepMs) {
        view.setOnClickListener(v -> seekBy(-skipStepMs));
    }

    /**
     * stopDrawable, loadingIndicator and hideWhenStopped are ignored here; the library uses them
     * for the stopped and buffering states and to hide the view.
     */
    public void bindImageViewToPlayPauseToggle(ImageView view, Drawable playDrawable, Drawable pauseDrawable,
            Drawable stopDrawable, View loadingIndicator, boolean hideWhenStopped) {
        view.setOnClickListener(v -> {
            if (client != null) {
                client.togglePlayback();
            }
        });
        bind(() -> view.setImageDrawable(client.isPlaying() ? pauseDrawable : playDrawable));
    }

    public void bindViewToClosedCaption(View view) {
        view.setOnClickListener(v -> {
            MediaStatus status = client != null ? client.getMediaStatus() : null;
            if (status == null) {
                return;
            }
            long[] active = status.getActiveTrackIds();
            if (active != null && active.length > 0) {
                client.setActiveMediaTracks(new long[0]);
                return;
            }
            for (MediaTrack track : status.getMediaInfo().getMediaTracks()) {
                if (track.getType() == MediaTrack.TYPE_TEXT) {
                    client.setActiveMediaTracks(new long[]{track.getId()});
                    return;
                }
            }
        });
    }

    private void seekBy(long deltaMs) {
        if (client != null && client.hasMediaSession()) {
            long position = Math.max(0, client.getApproximateStreamPosition() + deltaMs);
            client.seek(new MediaSeekOptions.Builder().setPosition(position).build());
        }
    }

    private void bind(Runnable updater) {
        updaters.add(updater);
        if (client != null) {
            updater.run();
        }
    }

    private void update() {
        for (Runnable updater : updaters) {
            updater.run();
        }
    }
}
