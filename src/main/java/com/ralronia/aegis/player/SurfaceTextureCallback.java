/*
 * Bridges a TextureView's surface lifecycle to the VdoTexturePlayerView that owns it, keeping the
 * view's surface field and its player's video output in step.
 */
package com.ralronia.aegis.player;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;

class SurfaceTextureCallback implements TextureView.SurfaceTextureListener {
    public final VdoTexturePlayerView texturePlayerView;

    public SurfaceTextureCallback(VdoTexturePlayerView texturePlayerView) {
        this.texturePlayerView = texturePlayerView;
    }

    @Override
    public final void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int i, int i1) {
        // A new Surface is created for each available texture, and it reaches the player only if
        // one is already set at that moment.
        texturePlayerView.surface = new Surface(surfaceTexture);
        if (texturePlayerView.player != null) {
            texturePlayerView.player.setVideoSurface(texturePlayerView.surface);
        }
    }

    @Override
    public final void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i1) {

    }

    @Override
    public final boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // The player is detached first so that it stops rendering into the surface before the
        // surface is released.
        if (texturePlayerView.player != null) {
            texturePlayerView.player.setVideoSurface(null);
        }
        if (texturePlayerView.surface != null) {
            texturePlayerView.surface.release();
            texturePlayerView.surface = null;
        }
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public final void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }
}
