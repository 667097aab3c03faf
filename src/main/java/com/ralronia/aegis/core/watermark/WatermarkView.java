/*
 * Shows up to four text watermarks over other content. Each WatermarkItem is a Runnable posted to
 * the view's message queue. Every run toggles its visibility, places it at a fixed percentage
 * position or a random one, invalidates the view and reposts itself after its show or hide delay,
 * so items blink independently until clear removes their callbacks. onLayout rescales each item's
 * text to the view width, and onDraw paints the visible ones at their offsets.
 */
package com.ralronia.aegis.core.watermark;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.NonNull;

public class WatermarkView extends View {

    public float wmDimensionPx; // watermark dimension in pixels

    public WatermarkItem[] items;

    public final float screenMinSize;

    public void setWms(@NonNull final Annotation[] wms) {
        // Removing the old items' callbacks first stops them rescheduling; only the first four
        // annotations are used and missing ones stay null.
        clear();
        for (int i = 0; i < items.length; ++i) {
            if (i < wms.length) {
                items[i] = new WatermarkItem(wms[i]);
            }
        }
        for (final WatermarkItem item: items) {
            if (item != null) {
                post(item);
            }
        }
    }

    public void setWmDimensionDp(int dimDp) {
        this.wmDimensionPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dimDp,
                getResources().getDisplayMetrics());
        invalidate();
    }

    /**
     * Rounds to the nearest dp: 21 px at density 2 gives 10.5 + 0.5, truncated to 11.
     */
    public int getWmDimensionDp() {
        return (int) (wmDimensionPx / getResources().getDisplayMetrics().density + 0.5f);
    }

    public final void clear() {
        for (final WatermarkItem item : items) {
            if (item != null) {
                removeCallbacks(item);
            }
        }
        // A fresh array keeps the length at four, which setWms relies on.
        items = new WatermarkItem[4];
        invalidate();
    }

    public WatermarkView(final Context context) {
        super(context);
        wmDimensionPx = 0.0f;
        items = new WatermarkItem[4];
        screenMinSize = Math.min(getScreenWidth(), getScreenHeight());
    }

    public static final int ZERO = 0;

    public class WatermarkItem implements Runnable {

        public final TextPaint paint;
        public StaticLayout layout;
        public final String text;
        public final int hideDelay;
        public final int showDelay;
        public final int minPercentY;
        public final int minPercentX;
        public final float textSize;
        public float textWidth, textHeight;
        public int x, y;
        public boolean visible;

        public WatermarkItem(final @NonNull Annotation annotation) {
            x = y = ZERO;
            visible = false;
            paint = new TextPaint();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setTextAlign(Paint.Align.LEFT);
            this.text = annotation.text;
            // measure text size in pixels
            this.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, annotation.size,
                    getResources().getDisplayMetrics());
            paint.setTextSize(textSize);
            paint.setColor(annotation.color);
            paint.setAlpha(annotation.alpha);
            this.showDelay = annotation.showDuration;
            this.hideDelay = annotation.hideDuration;
            measure();
            // A percentage like "40%" parses to 40 and "-30%" becomes 70; a null or unparseable
            // string leaves 0.
            int x = ZERO;
            // usual case of ex 40%
            try {
                x = Integer.parseInt(annotation.xPosition.replace("%", ""));
                if (x < 0) {
                    // setting to -50% => 50%
                    x += 100;
                }
            }
            catch (Exception ignored) {}
            this.minPercentX = x;
            int y = ZERO;
            // usual case of ex 50%
            try {
                y = Integer.parseInt(annotation.yPosition.replace("%", ""));
                if (y < 0) {
                    // setting to -50% => 50%
                    y += 100;
                }
            }
            catch (Exception ignored) {}
            this.minPercentY = y;
        }

        public final void measure() {
            // Wraps to the view's current width, which is 0 before layout; onLayout measures again
            // once the width is known. Only the first line's width is kept.
            layout = new StaticLayout(text, paint, getWidth(), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
            textWidth = layout.getLineWidth(ZERO);
            textHeight = layout.getHeight();
        }

        @Override
        public final void run() {
            // toggles visibility; stays visible when there is no hide delay
            visible = !visible || hideDelay <= 0;
            // The text may sit between x1 and x2, the last left edge that keeps the first line
            // inside the padding; y2 is one text size below the top and y3 the lowest top that
            // keeps the whole layout inside.
            final int w = WatermarkView.this.getWidth() - getPaddingLeft() - getPaddingRight();
            final int h = WatermarkView.this.getHeight() - getPaddingTop() - getPaddingBottom();
            final int x1 = getPaddingLeft();
            final int y1 = getPaddingTop();
            final int x2 = (int) (w + getPaddingLeft() - textWidth);
            final int y2 = (int) (getPaddingTop() + textSize);
            final int y3 = (int) (getPaddingTop() + h - textHeight);
            // Both percentages must be non-zero for a fixed spot, e.g. x1 0, x2 500 and 40% give x
            // 200; otherwise a new random spot is picked only when the item turns visible, and a
            // hidden item keeps its old one.
            if (minPercentX != ZERO && minPercentY != ZERO) {
                x = x1 + (x2 - x1) * minPercentX / 100;
                y = y2 + (y3 - y2) * minPercentY / 100;
            }
            else if (visible) {
                // With a span of 10, Math.random() * 9 truncates to 0..8, so x lands from x1 + 1
                // to x1 + 9; spans under 2 pin it to x1 + 1.
                x = x1 + 1 + (x2 - x1 < 2 ? 0 : (int) (Math.random() * (x2 - x1 - 1)));
                y = y2 + 1 + (y3 - y2 < 2 ? 0 : (int) (Math.random() * (y3 - y2 - 1)));
            }
            // A shown item waits showDelay before hiding and a hidden one waits hideDelay before
            // showing again.
            final int delay = visible ? showDelay : hideDelay;
            WatermarkView.this.invalidate();  // request to redraw
            WatermarkView.this.postDelayed(this, delay);
        }
    }

    private int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    private int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // scale text by the view width relative to the smaller screen side, clamped to [0.6, 1]
        float minViewToScreenSize = Math.max(this.getWidth() / screenMinSize, 0.6f);
        minViewToScreenSize = Math.min(minViewToScreenSize, 1.0f);
        for (final WatermarkItem item : items) {
            if (item != null) {
                final float textSize = Math.round(item.textSize * minViewToScreenSize);
                item.paint.setTextSize(textSize);
                item.measure();
            }
        }
    }

    @Override
    public final void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        for (final WatermarkItem wm : items) {
            if (wm == null || !wm.visible) continue;
            canvas.save();
            canvas.translate(wm.x, wm.y);
            wm.layout.draw(canvas);
            canvas.restore();
        }
    }
}
