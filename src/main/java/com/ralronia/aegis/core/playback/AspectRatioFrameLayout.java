/*
 * Measures the layout normally, then, if a positive aspect ratio is set and the measured shape
 * differs from it by more than 1%, changes whichever dimension the parent left free and measures
 * again with exact specs. setAspectRatio stores the ratio and requests a new layout pass, which
 * runs onMeasure again. The class is abstract, so a subclass supplies the concrete view.
 */
package com.ralronia.aegis.core.playback;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** A FrameLayout that resizes itself to match a specified aspect ratio. */

public abstract class AspectRatioFrameLayout extends FrameLayout {

    /**
     * Target width divided by height. It starts at zero, and zero or a negative value turns
     * resizing off.
     */
    public float aspectRatio;

    public AspectRatioFrameLayout(Context context) {
        this(context, null);
    }

    public AspectRatioFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AspectRatioFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
    {
        String widthSpec = MeasureSpec.toString(widthMeasureSpec).replace("MeasureSpec: ", "");
        String heightSpec = MeasureSpec.toString(heightMeasureSpec).replace("MeasureSpec: ", "");
        // This first pass fills getMeasuredWidth and getMeasuredHeight, which are the starting
        // sizes for the adjustment below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (aspectRatio <= 0f)
            return;

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = getMeasuredWidth();

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = getMeasuredHeight();

        float selfRatio = widthSize / (float) heightSize;
        float ratioRatio = aspectRatio / selfRatio;
        // Relative mismatch between target and measured shape: a 16:9 target on a 1000x1000
        // measure gives 1.778 / 1.0 - 1 = 0.778, well over the 1% tolerance.
        final float ratioFraction = ratioRatio - 1f;
        if (Math.abs(ratioFraction) <= 0.01f)
            return; // ratios roughly equal

        // only adjust a dimension that is not fixed by the parent
        if (widthMode != MeasureSpec.EXACTLY || heightMode != MeasureSpec.EXACTLY)
        {
            // If the width is fixed and the height is free, the height is derived, e.g. 1000 /
            // 1.778 = 562. If the height is fixed and the width is free, the final else derives
            // the width instead.
            if (heightMode != MeasureSpec.EXACTLY)
            {
                if (widthMode != MeasureSpec.EXACTLY)
                {
                    // When both sides are free, the side that is too large for the ratio shrinks:
                    // 1000x400 at 1.778 gives 400 * 1.778 = 711, which is less than 1000, so the
                    // width becomes 711.
                    if (widthSize > heightSize * aspectRatio)
                        widthSize = (int) (heightSize * aspectRatio);
                    else heightSize = (int) (widthSize / aspectRatio);
                }
                else heightSize = (int) (widthSize / aspectRatio);
            }
            else widthSize = (int) (heightSize * aspectRatio);
        }

        // The second pass uses exact specs so children are measured at the final size. When both
        // parent specs were exact, the sizes are unchanged.
        super.onMeasure(MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY));
    }

    /** Sets the aspect ratio that this {@link AspectRatioFrameLayout} should attempt to maintain. */
    public void setAspectRatio(float aspectRatio) {
        // Only a changed value calls requestLayout, so repeated calls with the same ratio trigger
        // no layout.
        if (this.aspectRatio != aspectRatio) {
            this.aspectRatio = aspectRatio;
            requestLayout();
        }
    }
}
