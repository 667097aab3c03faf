/*
 * Draws subtitle cues on a view. The player delivers cue groups through onCues, and setCues stores
 * the list and grows a pool of CueRenderer objects so that cue i is drawn by renderer i.
 * dispatchDraw then lays out and paints each cue, comparing every input against what its renderer
 * last used and recomputing only when something changed. Text cues are wrapped in two StaticLayout
 * passes: the first measures the lines, the second uses the final clamped width. Bitmap cues get a
 * rectangle from their fractional position and size. Setters change one option and invalidate only
 * when the value differs.
 */
package com.ralronia.aegis.core.playback;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.accessibility.CaptioningManager;

import androidx.media3.common.text.Cue;
import androidx.media3.common.text.CueGroup;
import androidx.media3.common.util.Util;
import androidx.media3.exoplayer.text.TextOutput;
import androidx.media3.ui.CaptionStyleCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class SubtitleView extends View implements TextOutput {

    /**
     * Current cues. Index i is drawn by cueRenderers.get(i), so assign through setCues, which
     * grows the pool first.
     */
    public List<Cue> cues;

    /**
     * The styles flag gates the font-size flag: font sizes from the cue apply only when both are
     * true.
     */
    public boolean applyEmbeddedStyles;
    public boolean applyEmbeddedFontSizes;

    /**
     * Fraction of the height left below a cue that has no line position.
     */
    public float bottomPaddingFraction;
    /**
     * Default text size as a fraction of the padded height.
     */
    public float fractionalTextSize;

    /**
     * Multiplies the fractional size. maxTextSizePx caps the result, and null means no cap.
     */
    public float userFontScale = 1.0f;
    public Float maxTextSizePx = null;

    public CaptionStyleCompat style;

    /**
     * Pool that only grows; each renderer keeps the last layout for its index between frames.
     */
    public final ArrayList<CueRenderer> cueRenderers;

    public SubtitleView(Context context) {
        this(context, null);
    }

    public SubtitleView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Defaults: text size 0.0533 of the height, 0.08 bottom padding, embedded styles and sizes
        // on, and the default caption style.
        fractionalTextSize = 0.0533f;
        applyEmbeddedStyles = true;
        applyEmbeddedFontSizes = true;
        style = CaptionStyleCompat.DEFAULT;
        bottomPaddingFraction = 0.08f;
        cueRenderers = new ArrayList<>();
    }

    /**
     * Sets the bottom padding fraction to apply when a cue has no vertical position, as a fraction
     * of this {@code SubtitleView}'s height.
     *
     * <p>The default value is {@code 0.08}
     *
     * @param bottomPaddingFraction The bottom padding fraction.
     */
    public void setBottomPaddingFraction(float bottomPaddingFraction) {
        // An unchanged value returns without invalidating, so no redraw is scheduled.
        if (this.bottomPaddingFraction == bottomPaddingFraction) {
            return;
        }

        this.bottomPaddingFraction = bottomPaddingFraction;
        invalidate();
    }

    /**
     * Scales every cue's text; the new size reaches the renderers through the change check in
     * dispatchDraw.
     */
    public void setFractionalTextSize(float fractionalTextSize) {
        if (this.fractionalTextSize == fractionalTextSize) {
            return;
        }

        this.fractionalTextSize = fractionalTextSize;
        invalidate();
    }

    /** Returns whether captions are enabled in the system captioning settings. */
    public boolean isCaptioningEnabled() {
        // Reads the system captioning service on each call; no value is cached.
        CaptioningManager captioningManager =
                (CaptioningManager) getContext().getSystemService(Context.CAPTIONING_SERVICE);
        return captioningManager.isEnabled();
    }

    @TargetApi(19)
    private float getUserCaptionFontScaleV19() {
        CaptioningManager captioningManager =
                (CaptioningManager) getContext().getSystemService(Context.CAPTIONING_SERVICE);
        return captioningManager.getFontScale();
    }

    /**
     * Sets whether styling embedded within the cues should be applied. The default value is {@code
     * true}.
     *
     * @param applyEmbeddedStyles Whether styling embedded within the cues should be applied.
     */
    public void setApplyEmbeddedStyles(boolean applyEmbeddedStyles) {
        // Sets both flags together, so turning styles on also turns font sizes back on. Returns
        // early only when both already match.
        if (this.applyEmbeddedStyles == applyEmbeddedStyles
            && this.applyEmbeddedFontSizes == applyEmbeddedStyles) {
            return;
        }

        this.applyEmbeddedStyles = applyEmbeddedStyles;
        this.applyEmbeddedFontSizes = applyEmbeddedStyles;
        invalidate();
    }

    /**
     * Sets whether font sizes embedded within the cues should be applied. The default value is {@code
     * true}.
     *
     * @param applyEmbeddedFontSizes Whether font sizes embedded within the cues should be applied.
     *     Only takes effect if {@code applyEmbeddedStyles} is {@code true}.
     */
    public void setApplyEmbeddedFontSizes(boolean applyEmbeddedFontSizes) {
        // Only this flag changes; it takes effect only while embedded styles are on.
        if (this.applyEmbeddedFontSizes == applyEmbeddedFontSizes) {
            return;
        }

        this.applyEmbeddedFontSizes = applyEmbeddedFontSizes;
        invalidate();
    }

    /** Sets the caption style to be equivalent to the one returned by {@link
     * CaptioningManager#getUserStyle() CaptioningManager.getUserStyle()}, or to the default style
     * before API level 19.
     */
    public void setUserDefaultStyle() {
        // Edit mode and pre-19 platforms fall back to the default style.
        setStyle(
                Util.SDK_INT >= 19 && !isInEditMode()
                    ? getUserCaptionStyleV19()
                    : CaptionStyleCompat.DEFAULT);
    }

    /**
     * Converts the user's system caption style into a CaptionStyleCompat.
     */
    @TargetApi(19)
    private CaptionStyleCompat getUserCaptionStyleV19() {
        CaptioningManager captioningManager =
                (CaptioningManager) getContext().getSystemService(Context.CAPTIONING_SERVICE);
        return CaptionStyleCompat.createFromCaptionStyle(captioningManager.getUserStyle());
    }

    /**
     * Sets the caption style from a {@link CaptionStyleCompat}.
     *
     * @param style A style for the view.
     */
    public void setStyle(CaptionStyleCompat style) {
        // Compared by reference, so an equal but distinct style still invalidates.
        if (this.style == style) {
            return;
        }

        this.style = style;
        invalidate();
    }

    /**
     * Lays out and paints every cue on each draw, reusing cached results where the inputs match.
     */
    @Override
    public void dispatchDraw(Canvas canvas) {
        // A null list draws nothing.
        int cueCount = cues == null ? 0 : cues.size();

        // Bounds are the view's own area, the canvas's coordinates, inset by its padding.
        int rawTop = 0;
        int rawBottom = getHeight();
        int left = getPaddingLeft();
        int top = rawTop + getPaddingTop();
        int right = getWidth() - getPaddingRight();
        int bottom = rawBottom - getPaddingBottom();

        if (bottom <= top || right <= left) {
            // Nothing to draw, the padding leaves no room.
            return;
        }

        // Text size comes from the height: 0.0533 × 1000 px × scale 1.0 = 53.3 px, and a
        // maxTextSizePx of 40 lowers it to 40.
        float defaultViewTextSize =
                fractionalTextSize * (bottom - top) * userFontScale;
        if (maxTextSizePx != null) {
            defaultViewTextSize = Math.min(defaultViewTextSize, maxTextSizePx);
        }
        // This return also skips bitmap cues, so a zero text size hides every cue.
        if (defaultViewTextSize <= 0) {
            // Text has no height.
            return;
        }

        for (int i = 0; i < cueCount; i++) {
            final CueRenderer cueRenderer = cueRenderers.get(i);
            final Cue cue = cues.get(i);
            final Bitmap bitmap = cue.bitmap;
            // A cue with no bitmap is treated as text.
            final boolean isTextCue = bitmap == null;

            int windowColor;
            if (isTextCue) {
                // Empty text is skipped without touching its renderer.
                if (TextUtils.isEmpty(cue.text)) {
                    continue;
                }
                // The cue's own window colour wins only when it is set and embedded styles are on.
                windowColor = cue.windowColorSet && applyEmbeddedStyles ? cue.windowColor : this.style.windowColor;
            } else {
                // Bitmap cues use black here; the value only takes part in the change check.
                windowColor = Color.BLACK;
            }

            final CharSequence text = cue.text;
            final Layout.Alignment alignment = cue.textAlignment;
            final int verticalAlignmentType = cue.lineType;
            final float verticalPosition = cue.line;
            final int lineAnchor = cue.lineAnchor;
            final float horizontalPosition = cue.position;
            final int anchorType = cue.positionAnchor;
            final float widthFraction = cue.size;
            final float heightFraction = cue.bitmapHeight;
            final TextPaint textPaint = cueRenderer.textPaint;
            // Any difference from what this renderer last used forces a full relayout. The
            // renderer's lineAnchor field holds the cue's line type, and its verticalAlignment
            // field holds the cue's line anchor; the assignments below pair them the same way.
            // Floats are compared with ==, and the typeface is read back from the paint.
            boolean needsToWrapText = !Objects.equals(cueRenderer.text, text)
                    || !(Objects.equals(cueRenderer.alignment, alignment)
                    && cueRenderer.bitmap == bitmap
                    && cueRenderer.verticalPosition == verticalPosition
                    && cueRenderer.lineAnchor == verticalAlignmentType
                    && cueRenderer.verticalAlignment == lineAnchor
                    && cueRenderer.horizontalPosition == horizontalPosition
                    && cueRenderer.anchorType == anchorType
                    && cueRenderer.widthFraction == widthFraction
                    && cueRenderer.heightFraction == heightFraction
                    && cueRenderer.applyEmbeddedStyles == applyEmbeddedStyles
                    && cueRenderer.applyEmbeddedFontSizes == applyEmbeddedFontSizes
                    && cueRenderer.foregroundColor == style.foregroundColor
                    && cueRenderer.backgroundColor == style.backgroundColor
                    && cueRenderer.windowColor == windowColor
                    && cueRenderer.edgeType == style.edgeType
                    && cueRenderer.edgeColor == style.edgeColor
                    && Objects.equals(textPaint.getTypeface(), style.typeface)
                    && cueRenderer.textSize == defaultViewTextSize
                    && cueRenderer.bottomPaddingFraction == bottomPaddingFraction
                    && cueRenderer.left == left
                    && cueRenderer.top == top
                    && cueRenderer.right == right
                    && cueRenderer.bottom == bottom);

            // Nothing changed, so redraw the cached layout or bitmap rectangle without
            // recomputing.
            if (!needsToWrapText) {
                cueRenderer.draw(canvas, isTextCue);
                continue;
            }

            // The new inputs are recorded first, so the next frame's comparison sees them even if
            // the layout below can't be rebuilt.
            cueRenderer.text = text;
            cueRenderer.alignment = alignment;
            cueRenderer.bitmap = bitmap;
            cueRenderer.verticalPosition = verticalPosition;
            cueRenderer.lineAnchor = verticalAlignmentType;
            cueRenderer.verticalAlignment = lineAnchor;
            cueRenderer.horizontalPosition = horizontalPosition;
            cueRenderer.anchorType = anchorType;
            cueRenderer.widthFraction = widthFraction;
            cueRenderer.heightFraction = heightFraction;
            cueRenderer.applyEmbeddedStyles = applyEmbeddedStyles;
            cueRenderer.applyEmbeddedFontSizes = applyEmbeddedFontSizes;
            cueRenderer.foregroundColor = style.foregroundColor;
            cueRenderer.backgroundColor = style.backgroundColor;
            cueRenderer.windowColor = windowColor;
            cueRenderer.edgeType = style.edgeType;
            cueRenderer.edgeColor = style.edgeColor;
            // The typeface is stored on the paint rather than in a field, which is why the check
            // reads it back from the paint.
            textPaint.setTypeface(style.typeface);
            cueRenderer.textSize = defaultViewTextSize;
            cueRenderer.bottomPaddingFraction = bottomPaddingFraction;
            cueRenderer.left = left;
            cueRenderer.top = top;
            cueRenderer.right = right;
            cueRenderer.bottom = bottom;

            if (isTextCue) {
                int parentWidth = right - left;
                int parentHeight = bottom - top;

                cueRenderer.textPaint.setTextSize(cueRenderer.textSize);
                // Padding is an eighth of the text size, rounded: 40 px text gives (int)(5.0 +
                // 0.5) = 5 px on each side.
                final int cuePadding = (int) (cueRenderer.textSize * 0.125f + 0.5f);
                final int maxWidth = parentWidth - 2 * cuePadding;

                int textRight;
                // With a 1000 px frame and 5 px padding, maxWidth is 990, and a cue size of 0.5
                // gives textRight 495.
                if (widthFraction != Cue.DIMEN_UNSET) {
                    textRight = (int) (maxWidth * widthFraction);
                } else {
                    textRight = maxWidth;
                }
                // if the cue can't be laid out, the existing layout (if any) is drawn
                if (textRight > 0) {
                    CharSequence textToRender;
                    // With both flags on, all spans are kept. Styles without font sizes strips
                    // only absolute and relative size spans. With styles off, the text is
                    // flattened to a plain string, dropping every span.
                    if (!cueRenderer.applyEmbeddedFontSizes || !cueRenderer.applyEmbeddedStyles) {
                        if (cueRenderer.applyEmbeddedStyles) {
                            SpannableStringBuilder cueTextBuilder = new SpannableStringBuilder(cueRenderer.text);

                            int cueLength = cueTextBuilder.length();
                            AbsoluteSizeSpan[] absSpans =
                                    cueTextBuilder.getSpans(0, cueLength, AbsoluteSizeSpan.class);
                            RelativeSizeSpan[] relSpans =
                                    cueTextBuilder.getSpans(0, cueLength, RelativeSizeSpan.class);

                            for (AbsoluteSizeSpan span : absSpans) {
                                cueTextBuilder.removeSpan(span);
                            }

                            for (RelativeSizeSpan size : relSpans) {
                                cueTextBuilder.removeSpan(size);
                            }

                            textToRender = cueTextBuilder;
                        } else {
                            textToRender = cueRenderer.text.toString();
                        }
                    } else {
                        textToRender = cueRenderer.text;
                    }

                    // 1st pass, lay out within the available width to measure the lines
                    final Layout.Alignment alignment1 = cueRenderer.alignment == null ? Layout.Alignment.ALIGN_CENTER
                            : cueRenderer.alignment;
                    // The first pass wraps at textRight only to measure height, line count and
                    // line widths.
                    cueRenderer.layout = new StaticLayout(textToRender, cueRenderer.textPaint,
                            textRight, alignment1,
                            cueRenderer.lineSpacingMultiplier, cueRenderer.lineSpacingExtra, true);

                    int cueHeight = cueRenderer.layout.getHeight();
                    int cueLineCount = cueRenderer.layout.getLineCount();

                    // The widest line, rounded up, sets the box width, so an unsized cue shrinks
                    // to its text.
                    int widestLineWidth = 0;
                    for (int i1 = 0; i1 < cueLineCount; i1++) {
                        widestLineWidth = Math.max((int) Math.ceil(cueRenderer.layout.getLineWidth(i1)), widestLineWidth);
                    }

                    // a cue with a specified size fills the available width
                    if (cueRenderer.widthFraction != Cue.DIMEN_UNSET && widestLineWidth < textRight) {
                        widestLineWidth = textRight;
                    }
                    // The box adds padding on both sides: a widest line of 280 plus 2 × 5 gives
                    // 290.
                    int actualCueWidth = widestLineWidth + 2 * cuePadding;

                    // resolve x-position
                    int startX;
                    int endX;
                    if (cueRenderer.horizontalPosition != Cue.DIMEN_UNSET) {
                        // Position is a fraction of the frame width measured from its left edge,
                        // then shifted by the anchor.
                        int requiredPosition = Math.round(parentWidth * cueRenderer.horizontalPosition) + cueRenderer.left;
                        if (cueRenderer.anchorType == Cue.ANCHOR_TYPE_END) {
                            requiredPosition -= actualCueWidth;
                        } else if (cueRenderer.anchorType == Cue.ANCHOR_TYPE_MIDDLE) {
                            // A middle anchor centres the box on the point: point 500 and width
                            // 300 give (1000 - 300) / 2 = 350.
                            requiredPosition = (2 * requiredPosition - actualCueWidth) / 2;
                        }
                        // Clamping the start to the left edge and the end to the right edge may
                        // narrow the box.
                        startX = Math.max(requiredPosition, cueRenderer.left);
                        endX = Math.min(startX + actualCueWidth, cueRenderer.right);
                    } else {
                        // With no position, the box is centred in the frame width, e.g. (1000 -
                        // 290) / 2 = 355.
                        startX = (parentWidth - actualCueWidth) / 2;
                        endX = startX + actualCueWidth;
                    }

                    // A box clamped to zero or negative width gets no new placement.
                    if (endX - startX > 0) {
                        // resolve y-position
                        int startY;
                        if (cueRenderer.verticalPosition != Cue.DIMEN_UNSET) {
                            int bottomY;
                            // A fraction line places the anchor point at that fraction of the
                            // frame height below the top.
                            if (cueRenderer.lineAnchor == Cue.LINE_TYPE_FRACTION) {
                                bottomY = Math.round(parentHeight * cueRenderer.verticalPosition) + cueRenderer.top;
                            } else {
                                // Line numbers step by the first line's height.
                                int unitLineHeight = cueRenderer.layout.getLineBottom(0)
                                        - cueRenderer.layout.getLineTop(0);
                                if (cueRenderer.verticalPosition >= 0) {
                                    bottomY = Math.round(unitLineHeight * cueRenderer.verticalPosition) + cueRenderer.top;
                                } else {
                                    // Negative lines count up from the bottom: line -1 gives the
                                    // bottom itself, and line -2 gives the bottom minus 30.
                                    bottomY = Math.round(unitLineHeight * (1f + cueRenderer.verticalPosition)) + cueRenderer.bottom;
                                }
                            }
                            // The line anchor then shifts the box: an end anchor puts its bottom
                            // on the point, and a middle anchor centres it.
                            if (cueRenderer.verticalAlignment == Cue.ANCHOR_TYPE_END) {
                                bottomY -= cueHeight;
                            } else if (cueRenderer.verticalAlignment == Cue.ANCHOR_TYPE_MIDDLE) {
                                bottomY = (2 * bottomY - cueHeight) / 2;
                            }
                            // Because the bottom check runs first, a cue taller than the frame
                            // ends at the bottom and starts above the top.
                            startY = bottomY;
                            // clamp y-position to fit within cue-frame
                            if (startY + cueHeight > cueRenderer.bottom) {
                                startY = cueRenderer.bottom - cueHeight;
                            } else if (startY < cueRenderer.top) {
                                startY = cueRenderer.top;
                            }
                        } else {
                            // With no line, the box rests above the bottom by
                            // bottomPaddingFraction of the height, e.g. 0.08 × 1000 = 80 px.
                            int cueSlipY = (int) (parentHeight * cueRenderer.bottomPaddingFraction);
                            startY = cueRenderer.bottom - cueHeight - cueSlipY;
                        }

                        // 2nd pass, re-create layout with the final width
                        {
                            final Layout.Alignment alignment2 = cueRenderer.alignment == null ? Layout.Alignment.ALIGN_CENTER
                                    : cueRenderer.alignment;
                            // Rewrap at the final box width, which includes both paddings less any
                            // clipping at the right edge.
                            int finalCueWidth = endX - startX;
                            final StaticLayout layout2 = new StaticLayout(textToRender, cueRenderer.textPaint,
                                    finalCueWidth, alignment2,
                                    cueRenderer.lineSpacingMultiplier, cueRenderer.lineSpacingExtra, true);
                            cueRenderer.layout = layout2;
                        }

                        // CueRenderer.draw translates to this start point and widens the
                        // background by the padding.
                        cueRenderer.layoutX = startX;
                        cueRenderer.layoutY = startY;
                        cueRenderer.padding = cuePadding;
                    }
                }
            } else { // bitmap
                // specified position is in ratio to relative-width and relative-height
                int relativeWidth = right - left;
                // Bitmap cues skip wrapping; their rectangle is rebuilt from the fractions
                // whenever an input changed.
                int relativeHeight = bottom - top;

                // For bitmaps, position and size are fractions of the content size. Here
                // anchorType (the position anchor) shifts x and lineAnchor shifts y.
                float startXFrac = relativeWidth * horizontalPosition + left;
                float startYFrac = relativeHeight * verticalPosition + top;
                int width = Math.round(relativeWidth * widthFraction);
                // Height comes from the cue's height fraction, or from the bitmap's aspect ratio
                // when that is unset: width 200 for a 400×100 bitmap gives 50.
                int height = heightFraction != Cue.DIMEN_UNSET
                        ? Math.round(relativeHeight * heightFraction)
                        : Math.round(width * ((float) cueRenderer.bitmap.getHeight() / cueRenderer.bitmap.getWidth()));
                // The position anchor shifts x; a middle anchor with width 200 at point 500 starts
                // at 400.
                if (anchorType == Cue.ANCHOR_TYPE_END) {
                    startXFrac -= width;
                } else if (anchorType == Cue.ANCHOR_TYPE_MIDDLE) {
                    startXFrac -= (width / 2f);
                }
                int startX = Math.round(startXFrac);
                // The cue's line anchor shifts y the same way.
                if (lineAnchor == Cue.ANCHOR_TYPE_END) {
                    startYFrac -= height;
                } else if (lineAnchor == Cue.ANCHOR_TYPE_MIDDLE) {
                    startYFrac -= height / 2f;
                }
                int startY = Math.round(startYFrac);
                int endX = startX + width;
                int endY = startY + height;

                // A new Rect is made on each relayout; draw scales the whole bitmap into it.
                cueRenderer.bitmapRect = new Rect(startX, startY, endX, endY);
            }

            // Drawn after relayout; empty text cues never reach this point.
            cueRenderer.draw(canvas, isTextCue);
        }
    }

    /**
     * Player callback that forwards the group's cue list.
     */
    @Override
    public void onCues(CueGroup cueGroup) {
        setCues(cueGroup.cues);
    }

    public void setCues(List<Cue> cues) {
        // The same list instance returns early, so refilling an existing list in place and passing
        // it again won't redraw.
        if (this.cues == cues) {
            return;
        }

        this.cues = cues;
        // pre-allocate renderers e.g. warm-up
        final int cueCount = cues == null ? 0 : cues.size();
        // The pool grows before invalidating, so dispatchDraw finds a renderer for every index;
        // renderers left over from larger earlier lists are kept.
        while (cueRenderers.size() < cueCount) {
            cueRenderers.add(new CueRenderer(getContext()));
        }
        invalidate();
    }

}
