/*
 * Seek bar that draws chapter markers along its track and, when clipping UI is enabled, arrows
 * below the track at a clip's start and end. It also forwards its own progress, touch, focus and
 * key events to one SeekListener. setChapters supplies the chapter list, duration and drawables
 * that onDraw relies on, so it must run before markers or arrows can appear. Every position is a
 * time in seconds scaled against durationSeconds across the width between the paddings.
 */
package com.ralronia.aegis.ui.view.internal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.res.ResourcesCompat;

import com.ralronia.aegis.R;
import com.ralronia.aegis.media.Chapter;

import java.util.ArrayList;
import java.util.List;

public class CustomAppCompatSeekbar extends AppCompatSeekBar implements SeekBar.OnSeekBarChangeListener {
    /**
     * Every forward checks this for null, so while it is unset the events are simply dropped.
     */
    public SeekListener seekListener;

    public interface SeekListener {
        void onFocusLost();

        void onSeekStart();

        void onSeekProgress(int progress, boolean fromUser);

        void onSeekEnd(int progress);
    }

    /**
     * Clip bounds in milliseconds; a rangeStart of -1 means no clip, which suppresses the arrows.
     */
    public long rangeStart = -1L;
    public long rangeEnd = -1L;
    /**
     * True by default, so arrows are drawn only after setClippingUiDisabled(false).
     */
    public boolean clippingUiDisabled = true;
    public Drawable arrowDrawable;
    public int arrowColor = Color.WHITE;
    public Paint paint;
    public Drawable markerDrawable;
    @Nullable
    public List<Chapter> chapters;
    /**
     * Whole seconds truncated from the millisecond duration given to setChapters, e.g. 125999 ms
     * becomes 125; all marker and arrow positions are scaled against it.
     */
    public long durationSeconds;

    public CustomAppCompatSeekbar(@NonNull Context context) {
        super(context);
        // Registering itself as the framework listener is what routes progress and touch callbacks
        // into the SeekListener; every constructor makes this call.
        super.setOnSeekBarChangeListener(this);
    }

    public CustomAppCompatSeekbar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        super.setOnSeekBarChangeListener(this);
    }

    public CustomAppCompatSeekbar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        super.setOnSeekBarChangeListener(this);
    }

    /**
     * markerDrawable and arrowDrawable are assigned only here, so onDraw needs this call before it
     * draws markers or enabled clipping arrows.
     */
    public final void setChapters(ArrayList<Chapter> chapters, long durationMs) {
        this.chapters = chapters;
        this.durationSeconds = durationMs / 1000;
        markerDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.vdo_ic_chapter_marker, getContext().getTheme());
        arrowDrawable = getResources().getDrawable(R.drawable.vdo_arrow_up, getContext().getTheme());
        paint = new Paint();
        paint.setColor(Color.parseColor("#cc000000"));
        paint.setStrokeWidth(10f);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        invalidate();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // chapter markers along the track
        if (chapters != null && !chapters.isEmpty()) {
            List<Chapter> chapters = this.chapters;
            if (chapters == null) return;

            final int chaptersCount = chapters.size();
            // A single chapter gets no marker; with two or more, one marker is drawn at each
            // chapter's start time.
            if (chaptersCount > 1) {

                int iconWidth = markerDrawable.getIntrinsicWidth();
                int iconHeight = markerDrawable.getIntrinsicHeight();
                // Bounds are centred on the origin so each marker sits centred on the translated
                // point; a drawable reporting a negative intrinsic size falls back to a half-size
                // of 1 pixel.
                int halfWidth = iconWidth >= 0 ? iconWidth / 2 : 1;
                int halfHeight = iconHeight >= 0 ? iconHeight / 2 : 1;
                markerDrawable.setBounds(-halfWidth, -halfHeight, halfWidth, halfHeight);
                float availableWidth = getWidth() - getPaddingStart() - getPaddingEnd();
                // Chapter start times are treated as seconds: with 1000 px of track and a 200 s
                // duration, a chapter at 50 s lands 250 px after the start padding.
                float firstPos = this.chapters.get(0).getStartTime() * availableWidth / durationSeconds;

                int count = canvas.save();
                canvas.translate(firstPos + getPaddingStart(), getHeight() / 2.0f);

                for (int i = 1; i < chaptersCount; i++) {
                    markerDrawable.draw(canvas);
                    // Moves by the gap to the next chapter, not to an absolute position:
                    // continuing the example, a next chapter at 120 s is (120 - 50) x 1000 / 200 =
                    // 350 px further on.
                    float nextPos = (this.chapters.get(i).getStartTime() - this.chapters.get(i - 1).getStartTime()) * availableWidth / durationSeconds;
                    canvas.translate(nextPos, 0);
                }
                // The loop draws every chapter's marker except the last, which is drawn here.
                markerDrawable.draw(canvas);
                canvas.restoreToCount(count);
            }
        }

        // Markers are painted first and their translations undone, so the framework's track and
        // thumb draw over them from the normal origin.
        super.onDraw(canvas);

        if (clippingUiDisabled) return;

        arrowDrawable.setColorFilter(arrowColor, PorterDuff.Mode.SRC_IN);

        long rangeStartSeconds = rangeStart / 1000;
        long rangeEndSeconds = rangeEnd / 1000;

        // Nothing is drawn when the clip starts beyond the duration or no clip start is set.
        if (rangeStartSeconds > durationSeconds) return;
        if (rangeStart == -1L) return;

        boolean clippingAllowedForSeekBar = rangeStartSeconds < durationSeconds;
        // An end past the duration is clamped when the start lies inside it: with 200 s, a range
        // of 30000 to 250000 ms becomes 30 to 200 s.
        if (clippingAllowedForSeekBar && rangeEndSeconds > durationSeconds) {
            rangeEndSeconds = (int) durationSeconds;
        }

        ArrayList<Long> rangeBounds = new ArrayList<>();
        rangeBounds.add(rangeStartSeconds);
        rangeBounds.add(rangeEndSeconds);

        int iconWidth = arrowDrawable.getIntrinsicWidth();
        int iconHeight = arrowDrawable.getIntrinsicHeight();
        int halfWidth = iconWidth >= 0 ? iconWidth / 2 : 1;
        int halfHeight = iconHeight >= 0 ? iconHeight / 2 : 1;
        arrowDrawable.setBounds(-halfWidth, -halfHeight, halfWidth, halfHeight);
        float availableWidth = getWidth() - getPaddingStart() - getPaddingEnd();
        float firstPos = rangeBounds.get(0) * availableWidth / durationSeconds;

        int count = canvas.save();
        canvas.translate(firstPos + getPaddingStart(), 0);

        // arrows below the track at the clip start and end
        for (int i = 1; i < rangeBounds.size(); i++) {
            // With two bounds this loop runs once. The start arrow is drawn after moving down by
            // the view height, then the origin moves by the scaled gap, (200 - 30) x 1000 / 200 =
            // 850 px in the example, for the end arrow. The centred bounds make the centerX and
            // centerY offsets zero.
            canvas.translate(arrowDrawable.getBounds().centerX(), getHeight());
            arrowDrawable.draw(canvas);
            float nextPos = (rangeBounds.get(i) - rangeBounds.get(i - 1)) * availableWidth / durationSeconds;
            canvas.translate(nextPos, arrowDrawable.getBounds().centerY());
            arrowDrawable.draw(canvas);
        }

        canvas.save();
        canvas.restoreToCount(count);
    }


    @Override
    public final void onProgressChanged(@NonNull SeekBar seekBar, int progress, boolean fromUser) {
        if (seekListener != null) seekListener.onSeekProgress(progress, fromUser);
    }

    @Override
    public final void onStartTrackingTouch(@NonNull SeekBar seekBar) {
        if (seekListener != null) seekListener.onSeekStart();
    }

    @Override
    public final void onStopTrackingTouch(@NonNull SeekBar seekBar) {
        if (seekListener != null) seekListener.onSeekEnd(getProgress());
    }

    public void setClippingUiDisabled(boolean val) {
        this.clippingUiDisabled = val;
    }

    public void setSeekBarChangeListener(SeekListener seekListener) {
        this.seekListener = seekListener;
    }

    @Override
    public final void onFocusChanged(boolean focused, int direction, Rect prevRect) {
        super.onFocusChanged(focused, direction, prevRect);
        if (!focused) {
            if (seekListener != null) seekListener.onFocusLost();
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // Enter, D-pad centre and Space report a seek end with the current progress, and any other
        // key reports a seek start; the key still reaches the framework's own handling afterwards.
        if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_SPACE)
            onStopTrackingTouch(this);
        else {
            onStartTrackingTouch(this);
        }
        return super.onKeyDown(keyCode, event);
    }
}
