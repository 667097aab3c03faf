package com.ralronia.aegis.core.playback;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;

import androidx.media3.ui.CaptionStyleCompat;

/**
 * Per-cue drawing state. SubtitleView stores its last inputs here and reuses the built layout or
 * bitmap rect while those inputs stay the same.
 */
final class CueRenderer {

    // The styled text to render on the cue, or null if this cue should be rendered as a Bitmap.
    public CharSequence text;

    // The Alignment to apply to the styled text, or null if not known.
    public Layout.Alignment alignment;

    // The Bitmap for the cue, or null if the cue is textual.
    public Bitmap bitmap;

    // The vertical position of the cue box.
    public float verticalPosition;

    // The type of the vertical position: 0 for a fraction of the view's height, otherwise a line number.
    public int lineAnchor;

    // The horizontal position of the cue.
    public float horizontalPosition;

    // The cue's position anchor.
    public int anchorType;

    // The size of the cue as a fraction of the view's corresponding dimension.
    public float widthFraction;

    // The fractional height of the cue box.
    // If equal to Cue.DIMEN_UNSET, it is derived from the bitmap's aspect ratio.
    public float heightFraction;

    // The cue's line anchor.
    public int verticalAlignment;

    public final RectF backgroundRect;
    public final float lineSpacingExtra;
    public final float lineSpacingMultiplier;
    public final float cornerRadius;
    public final float outlineWidth;
    public final float shadowRadius;
    public final float shadowOffset;

    public Rect bitmapRect;
    public int windowColor;
    public final Paint backgroundPaint;

    public int foregroundColor;
    public int backgroundColor;
    public final TextPaint textPaint;

    public int edgeColor;
    public int edgeType;
    public float textSize;
    public boolean applyEmbeddedStyles;
    public boolean applyEmbeddedFontSizes;
    public float bottomPaddingFraction;
    public int left;
    public int top;
    public int right;
    public int bottom;
    public StaticLayout layout;
    public int layoutX;
    public int layoutY;
    public int padding;

    public CueRenderer(Context context) {
        // initialize the parts independent of style
        final TypedArray attributes = context.obtainStyledAttributes(null, new int[] {
                android.R.attr.lineSpacingExtra,
                android.R.attr.lineSpacingMultiplier
        }, 0, 0);

        this.backgroundRect = new RectF();
        // Line spacing comes from the context theme. When unset it falls back to 0 px extra and a
        // 1.0 multiplier.
        this.lineSpacingExtra = attributes.getDimensionPixelSize(0, 0);
        this.lineSpacingMultiplier = attributes.getFloat(1, 1);
        // Recycled as soon as both values are read; the array must not be touched afterwards.
        attributes.recycle();

        final Resources resources = context.getResources();
        final DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        // Two dp in pixels: densityDpi 160 gives 2, and 480 gives 6. The same value sets the
        // corner radius, outline width and shadow size.
        final int twoDpInPx =
                Math.round(2 * displayMetrics.densityDpi / 160.0f);
        cornerRadius = twoDpInPx;
        outlineWidth = twoDpInPx;
        shadowRadius = twoDpInPx;
        shadowOffset = twoDpInPx;

        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setSubpixelText(true);

        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Paint.Style.FILL);
    }

    public void draw(Canvas canvas, boolean textCue) {
        if (textCue) {
            // A text cue whose layout was never built draws nothing.
            if (this.layout == null) return;
            drawTextCue(canvas, this.layout, this.layoutX, this.layoutY, this.padding);
        } else {
            // The whole bitmap is scaled into bitmapRect, which the caller must have set before
            // drawing.
            canvas.drawBitmap(bitmap, null, bitmapRect, null);
        }
    }

    /**
     * Draws in layout coordinates after translating to (x, y). The canvas is restored at the end
     * so the translation does not reach later draws.
     */
    private void drawTextCue(Canvas canvas, Layout layout, int x, int y, int padding) {
        final int saveCount = canvas.save();
        canvas.translate(x, y);

        // The window fill covers the whole layout box, widened by padding on both sides. It is
        // skipped when fully transparent.
        if (Color.alpha(windowColor) > 0) {
            backgroundPaint.setColor(windowColor);
            canvas.drawRect(-padding, 0, layout.getWidth() + padding, layout.getHeight(),
                    backgroundPaint);
        }

        if (Color.alpha(backgroundColor) > 0) {
            backgroundPaint.setColor(backgroundColor);
            // Each line's rect starts where the previous line ended, so the stacked rounded rects
            // leave no vertical gaps.
            float bottom = layout.getLineTop(0);
            for (int i = 0, lineCount = layout.getLineCount(); i < lineCount; i++) {
                backgroundRect.left = layout.getLineLeft(i) - padding;
                backgroundRect.right = layout.getLineRight(i) + padding;
                backgroundRect.top = bottom;
                backgroundRect.bottom = bottom = layout.getLineBottom(i);
                canvas.drawRoundRect(backgroundRect, cornerRadius, cornerRadius, backgroundPaint);
            }
        }

        // The outline is stroked in the edge color first. The plain fill pass below then draws the
        // foreground on top of it.
        if (edgeType == CaptionStyleCompat.EDGE_TYPE_OUTLINE) {
            textPaint.setStrokeJoin(Paint.Join.ROUND);
            textPaint.setStrokeWidth(outlineWidth);
            textPaint.setColor(edgeColor);
            textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            layout.draw(canvas);
        } else if (edgeType == CaptionStyleCompat.EDGE_TYPE_DROP_SHADOW) {
            // Only sets the shadow layer; the final fill pass below draws with it.
            textPaint.setShadowLayer(shadowRadius, shadowOffset, shadowOffset, edgeColor);
        } else if (edgeType == CaptionStyleCompat.EDGE_TYPE_RAISED
                || edgeType == CaptionStyleCompat.EDGE_TYPE_DEPRESSED) {
            // Raised and depressed draw one pass with an up-left shadow and then the final pass
            // with a down-right shadow. White and the edge color swap between those two shadows.
            final boolean raised = edgeType == CaptionStyleCompat.EDGE_TYPE_RAISED;
            final int topEdgeColor = raised ? Color.WHITE : edgeColor;
            final int bottomEdgeColor = raised ? edgeColor : Color.WHITE;
            final float textShadowOffset = shadowRadius / 2;

            textPaint.setColor(foregroundColor);
            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setShadowLayer(shadowRadius, -textShadowOffset, -textShadowOffset, topEdgeColor);
            layout.draw(canvas);
            textPaint.setShadowLayer(shadowRadius, textShadowOffset, textShadowOffset, bottomEdgeColor);
        }

        // Every edge type ends with this foreground fill pass.
        textPaint.setColor(foregroundColor);
        textPaint.setStyle(Paint.Style.FILL);
        layout.draw(canvas);
        // reset to default for future use of this paint instance
        textPaint.setShadowLayer(0, 0, 0, 0);

        canvas.restoreToCount(saveCount);
    }
}
