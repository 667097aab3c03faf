/*
 * Covers its whole area with solid black while shown and draws nothing otherwise; setVisibility
 * keeps the visible flag in step with the view's visibility and forces a redraw, so onDraw sees
 * the new state.
 */
package com.ralronia.aegis.core.albumart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class BlackoutView extends View {

    public final Paint paint;
    public boolean visible;

    public BlackoutView(Context context) {
        super(context);
        visible = false;
        paint = new Paint();
        paint.setColor(Color.BLACK);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (visible) {
            canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // INVISIBLE and GONE both clear the flag.
        visible = visibility == VISIBLE;
        // request a redraw
        invalidate();
    }
}
