/*
 * Sizes a frame to an aspect ratio according to a numeric resize mode, after a normal measure
 * pass. Mode 3 keeps the measured size, mode 1 keeps the width, mode 2 keeps the height, mode 4
 * enlarges one side to cover the measured box, and any other mode shrinks one side to fit inside
 * it. The mode, not the parent's specs, decides which side changes, and both setters request a
 * layout only when their value changes.
 */
package com.ralronia.aegis.core.playback;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public final class ResizeModeFrameLayout extends FrameLayout
{
    /**
     * Defaults to 0, which falls through to the fit branch.
     */
    public int resizeMode = 0;
    public float aspectRatio;

    public ResizeModeFrameLayout(Context context)
    {
        this(context, null);
    }

    public ResizeModeFrameLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public int getResizeMode()
    {
        return this.resizeMode;
    }

    @Override
    public final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
    {
        String widthSpec = MeasureSpec.toString(widthMeasureSpec).replace("MeasureSpec: ", "");
        String heightSpec = MeasureSpec.toString(heightMeasureSpec).replace("MeasureSpec: ", "");
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (this.resizeMode == 3)
            return; // skip aspect-ratio handling

        if (this.aspectRatio <= 0f)
            return; // skip aspect-ratio handling, scale-type handling etc.

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        float selfRatio = width / (float) height;
        float ratioRatio = aspectRatio / selfRatio;
        // Positive when the target is wider than the measured box, negative when it is narrower.
        final float ratioFraction = ratioRatio - 1f;
        if (Math.abs(ratioFraction) <= 0.01f)
            return; // skip aspect-ratio handling, ratios roughly equal

        // Example: a 1000x1000 measure with ratio 2.0 gives a fraction of 1.0, so mode 4 sets the
        // width to 2000, while the default fit branch sets the height to 500.
        if (this.resizeMode == 1)
        {
            // keep width, derive height
            height = (int) (width / this.aspectRatio);
        }
        else if (this.resizeMode == 2)
        {
            // keep height, derive width
            width = (int) (height * this.aspectRatio);
        }
        else if (this.resizeMode == 4)
        {
            if (ratioFraction > 0) // fill parent height, scale width
                width = (int) (height * this.aspectRatio);
            else // fill parent width, scale height
                height = (int) (width / this.aspectRatio);
        }
        else
        {
            if (ratioFraction > 0) // fit within parent width, scale height
                height = (int) (width / this.aspectRatio);
            else // fit with in parent height, scale width
                width = (int) (height * this.aspectRatio);
        }
        // Measures again with exact specs so children are laid out at the adjusted size.
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    // Public methods.

    public void setAspectRatio(float aspectRatio)
    {
        if (this.aspectRatio != aspectRatio)
        {
            this.aspectRatio = aspectRatio;
            requestLayout();
        }
    }

    public void setResizeMode(int resizeMode)
    {
        // A repeated mode causes no new layout pass.
        if (this.resizeMode != resizeMode)
        {
            this.resizeMode = resizeMode;
            requestLayout();
        }
    }
}
