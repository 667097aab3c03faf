/*
 * Frame layout that inflates a layout holding a TextureView and lets SurfaceTextureCallback keep
 * its surface and player fields wired together.
 */
package com.ralronia.aegis.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.media3.exoplayer.ExoPlayer;

import com.ralronia.aegis.R;
import com.ralronia.aegis.core.playback.AspectRatioFrameLayout;

/**
 * Layout that renders player output onto a {@link TextureView}.
 */
public class VdoTexturePlayerView extends AspectRatioFrameLayout {
    /**
     * Set and cleared by SurfaceTextureCallback as the texture appears and disappears, and null
     * while no texture exists.
     */
    public Surface surface;
    /**
     * Assigned from outside; the surface is pushed to it only if it is non-null when the texture
     * becomes available.
     */
    public ExoPlayer player;

    public VdoTexturePlayerView(@NonNull Context context) {
        super(context);
        // Both constructors inflate the same layout, which must contain a view with the id
        // texture_view.
        View.inflate(context, R.layout.vdo_scrubbing_player_view, this);
        TextureView textureView = findViewById(R.id.texture_view);
        textureView.setSurfaceTextureListener(new SurfaceTextureCallback(this));
    }

    public VdoTexturePlayerView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        View.inflate(context, R.layout.vdo_scrubbing_player_view, this);
        TextureView textureView = findViewById(R.id.texture_view);
        textureView.setSurfaceTextureListener(new SurfaceTextureCallback(this));
    }
}
