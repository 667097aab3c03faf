/*
 * Hosts a SurfaceView that fills the layout and exposes its SurfaceHolder, so rendering into the
 * surface can be wired up through the SurfaceHolder callbacks that callers register.
 * setSecure(true) marks the surface as secure, which Android uses to keep its content out of
 * screenshots and off non-secure displays. A ShutterCallback can be stored alongside it.
 */
package com.ralronia.aegis.core.playback;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.ralronia.aegis.player.VdoInitParams;

public final class VideoSurfaceLayout extends FrameLayout
{
    public final SurfaceView surfaceView;
    public final SurfaceHolder surfaceHolder;

    public ShutterCallback shutterCallback;

    public VideoSurfaceLayout(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public VideoSurfaceLayout(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        // Green is applied only when XML or a style gave no background.
        if (getBackground() == null)
            setBackgroundColor(Color.GREEN);
        surfaceView = new SurfaceView(context);
        surfaceView.setSecure(true);
        // MATCH_PARENT on both sides keeps the surface the same size as this layout.
        addView(surfaceView, new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        surfaceHolder = surfaceView.getHolder();
    }

    public void setShutterCallback(ShutterCallback shutterCallback)
    {
        this.shutterCallback = shutterCallback;
    }

    public void setSurfCallback(SurfaceHolder.Callback callback)
    {
        // null is ignored; each non-null call adds another callback, and none are removed here.
        if (callback != null)surfaceHolder.addCallback(callback);
    }

    public interface ShutterCallback
    {
        void onShutter();
        void onInitParams(VdoInitParams initParams);
    }
}
