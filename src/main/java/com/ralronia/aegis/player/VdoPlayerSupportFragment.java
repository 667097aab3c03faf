package com.ralronia.aegis.player;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.ralronia.aegis.core.usage.ApiUsageLogger;
import com.ralronia.aegis.media.ErrorDescription;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * A fragment that hosts a {@link VdoPlayerView}. {@link #initialize()} initializes the view and
 * tells each listener in {@link #initializationListeners} once the view's player is ready.
 */
public class VdoPlayerSupportFragment extends Fragment implements PlayerHost {
    public final CopyOnWriteArraySet<InitializationListener> initializationListeners = new CopyOnWriteArraySet<>();
    public final Handler handler = new Handler(Looper.getMainLooper());
    public ApiUsageLogger usageLogger;
    public VdoPlayerView playerView;
    public float aspectRatio = 16f / 9f;
    public boolean initRequested;
    public VdoPlayer announcedPlayer;
    /** Retries {@link #initialize()} once the fragment has its activity. */
    public final Runnable initRunnable = () -> {
        if (initRequested && getActivity() != null) {
            initialize();
        }
    };

    /** Relays the view's callbacks to this fragment's listeners, with this fragment as the host. */
    public final InitializationListener viewListener = new InitializationListener() {
        @Override
        public void onInitializationSuccess(PlayerHost playerHost, VdoPlayer player, boolean restored) {
            for (InitializationListener listener : initializationListeners) {
                listener.onInitializationSuccess(VdoPlayerSupportFragment.this, player, restored);
            }
        }

        @Override
        public void onInitializationFailure(PlayerHost playerHost, ErrorDescription errorDescription) {
            for (InitializationListener listener : initializationListeners) {
                listener.onInitializationFailure(VdoPlayerSupportFragment.this, errorDescription);
            }
        }

        @Override
        public void onPlayerReleased() {
            for (InitializationListener listener : initializationListeners) {
                listener.onPlayerReleased();
            }
        }

        /** A player is announced once, when the view first has it ready. */
        @Override
        public void onPlayerReady(PlayerHost playerHost, VdoPlayer player, boolean isAudio) {
            if (player != announcedPlayer) {
                announcedPlayer = player;
                onInitializationSuccess(playerHost, player, false);
            }
        }

        @Override
        public void onPlayerInactive() {
            onPlayerReleased();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        usageLogger = ApiUsageLogger.getInstance(requireContext());
        playerView = new VdoPlayerView(requireContext());
        playerView.setAspectRatio(aspectRatio);
        if (initRequested) {
            handler.post(initRunnable);
        }
        return playerView;
    }

    /**
     * Initializes the player view; the listeners hear of its player when it is ready.
     */
    public final void initialize() {
        if (playerView == null) {
            initRequested = true;
            return;
        }
        usageLogger.recordUsage();
        initRequested = false;
        playerView.initialize(viewListener);
    }

    @Override
    public VdoPlayer getPlayer() throws PlayerHostNotReadyException {
        if (playerView == null) {
            throw new PlayerHostNotReadyException();
        }
        return playerView.getPlayer();
    }

    /**
     * Sets the resize mode of the player view.
     */
    public final void setResizeMode(int resizeMode) {
        if (playerView != null) {
            usageLogger.recordUsage();
            playerView.setResizeMode(resizeMode);
        }
    }

    @Override
    public void onDestroyView() {
        handler.removeCallbacks(initRunnable);
        if (playerView != null) {
            playerView.release();
        }
        super.onDestroyView();
    }
}
