/*
 * Shows the cast connect screen: a title, the receiver device name, a play-on-cast control and a
 * disconnect button, inflated into a FrameLayout. refresh compares the caller's playbackInfo with
 * the one stored in the custom data of the receiver's current media. When they match, the title is
 * shown and the play control hidden; otherwise the play control is offered. If the receiver has no
 * media, refresh observes a LiveData title instead. One shared click listener ends the session,
 * forwards a play request to castListener, or opens CustomExpandedControlsActivity. castContext
 * must be set before refresh or any click, since both dereference it.
 */
package com.ralronia.aegis.cast.internal;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.ralronia.aegis.R;
import com.ralronia.aegis.core.config.MediaMetadata2;
import com.ralronia.aegis.core.net.PlayerUtils;

import org.json.JSONObject;

public class CastConnectView extends FrameLayout {

    public final View playOnCastView;
    public final Button disconnectButton;
    public final LinearLayout containerAll;
    public final TextView titleView;
    public final TextView deviceInfoView;
    public CastContext castContext;
    public CastVideoPlayerListener castListener;
    public final Context context;
    /**
     * observedData and titleObserver remember the LiveData attached with observeForever. A later
     * refresh can then detach it before attaching a new one; otherwise the old observer stays
     * attached.
     */
    private MutableLiveData observedData;
    private Observer titleObserver;

    public CastConnectView(Context context) {
        this(context, null);
    }

    public CastConnectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CastConnectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // One listener instance serves every clickable child and the view itself. onClick tells
        // them apart by comparing view identity.
        CastConnectClickListener clickListener = new CastConnectClickListener();

        // Inflating with this view as root attaches the layout's children here. That is why the
        // findViewById lookups below must follow it.
        LayoutInflater.from(context).inflate(R.layout.vdo_cast_connect_screen, this);
        containerAll = findViewById(R.id.container_all);
        containerAll.setVisibility(VISIBLE);
        containerAll.setOnClickListener(clickListener);
        playOnCastView = findViewById(R.id.playOnCast);
        playOnCastView.setOnClickListener(clickListener);
        disconnectButton = findViewById(R.id.btn_disconnect);
        disconnectButton.setText(PlayerUtils.getLocalizedString(R.string.cast_disconnect, context, "DISCONNECT"));
        disconnectButton.setOnClickListener(clickListener);
        titleView = findViewById(R.id.tvTitle);
        titleView.setVisibility(VISIBLE);
        deviceInfoView = findViewById(R.id.deviceInfo);
        deviceInfoView.setVisibility(VISIBLE);
        deviceInfoView.setOnClickListener(clickListener);
        setOnClickListener(clickListener);
        // The context is kept for the click handler, which starts an activity with it, and for
        // setDeviceInfo's localized label.
        this.context =context;
    }

    public void setCastContext(CastContext castContext) {
        this.castContext = castContext;
    }

    public void setCastVideoPlayerListener(CastVideoPlayerListener listener) {
        this.castListener = listener;
    }

    public interface CastVideoPlayerListener {

        //On Play control clicked
        void onCastVideoRequested();
    }

    public final void refresh(boolean show, String playbackInfo, MutableLiveData data) {
        // show or hide the whole connect screen
        containerAll.setVisibility(show ? VISIBLE : GONE);
        // The session is read on every call, so each refresh sees the current connection.
        CastSession castSession = castContext.getSessionManager().getCurrentCastSession();
        try {
            // A null anywhere along session, client and media info means nothing is loaded on the
            // receiver. With a null data argument the method returns and leaves any earlier
            // observer attached.
            if (castSession == null || castSession.getRemoteMediaClient() == null || castSession.getRemoteMediaClient().getMediaInfo() == null) {
                if (data == null)
                    return;
                // The previous observer is detached so that only one LiveData drives the title at
                // a time.
                if (observedData != null && titleObserver != null)
                    observedData.removeObserver(titleObserver);
                // The lambda captures this call's castSession, which may be null, and passes it to
                // showNowPlayingTitle for the device label.
                titleObserver = title -> showNowPlayingTitle(this, castSession, (String) title);
                observedData = data;
                data.observeForever(titleObserver);
                return;

            }

            String currentPlaybackInfo = null;
            String currentMetaString = null;

            // When customData is null, both strings stay null. optString gives an empty string for
            // a missing key. Any exception from here on, including one from building
            // MediaMetadata2, goes to the catch and leaves the views partly updated.
            JSONObject customData = castSession.getRemoteMediaClient().getMediaInfo().getCustomData();
            if (customData != null) {
                currentPlaybackInfo = customData.optString("playbackInfo");
                currentMetaString = customData.optString("meta");
            }
            MediaMetadata2 metadata = new MediaMetadata2(currentMetaString);
            String title = metadata.metadataTable.getTitle();
            titleView.setText(title);
            // playbackInfo must be non-null here, since equals on null throws and skips the
            // remaining updates. For example, "abc" against a receiver value of "abc" shows the
            // title and hides the play control.
            boolean isCurrentVideo = playbackInfo.equals(currentPlaybackInfo);
            titleView.setVisibility(isCurrentVideo ? VISIBLE : GONE);
            playOnCastView.setVisibility(isCurrentVideo ? GONE : VISIBLE);
            setDeviceInfo(castContext.getSessionManager().getCurrentCastSession());
        } catch (Exception e) {
            Log.getStackTraceString(e);
        }

    }

    /**
     * A null session or device leaves the existing text unchanged. The localized label and the
     * friendly name are joined with no separator added here.
     */
    private void setDeviceInfo(@Nullable CastSession castSession) {
        CastDevice castDevice = null;
        if (castSession != null) {
            castDevice = castSession.getCastDevice();
        }
        if (castDevice != null) {
            String deviceName = PlayerUtils.getLocalizedString(R.string.vdo_now_playing_on, context, "CONNECT_WITH")
                + castDevice.getFriendlyName();
            deviceInfoView.setText(deviceName);
        }
    }

    public final class CastConnectClickListener implements OnClickListener {

        @Override
        public final void onClick(View v) {
            Context context = CastConnectView.this.context;
            if (v == disconnectButton) {
                // Passing true asks the framework to stop playback on the receiver as the session
                // ends.
                castContext.getSessionManager().endCurrentSession(true);
            } else if (v == playOnCastView) {
                // Forwards only when a session exists and is connected. castListener must be
                // set by then.
                if (castContext.getSessionManager().getCurrentCastSession() != null && castContext.getSessionManager().getCurrentCastSession()
                    .isConnected()) {
                    castListener.onCastVideoRequested();
                }
            } else if (v == deviceInfoView || v == containerAll) {
                try {
                    // Any null along this chain throws and is caught, so the expanded controls
                    // open only when the current media has custom data.
                    JSONObject customData = castContext.getSessionManager().getCurrentCastSession().
                        getRemoteMediaClient().getMediaInfo().getCustomData();
                    // parsing fails when the session carries no valid metadata
                    new MediaMetadata2(customData.getString("meta"));
                    Intent intent = new Intent(context, CustomExpandedControlsActivity.class);
                    context.startActivity(intent);
                } catch (Exception e) {
                }
            }

        }
    }

    /**
     * Sets the title and hides the play control without comparing playbackInfo. The LiveData
     * observer in refresh uses this when the receiver has no media yet.
     */
    public static void showNowPlayingTitle(
        CastConnectView castConnectView,
        CastSession castSession, String title) {
        castConnectView.titleView.setText(title);
        castConnectView.titleView.setVisibility(VISIBLE);
        castConnectView.playOnCastView.setVisibility(GONE);
        castConnectView.setDeviceInfo(castSession);
    }
}
