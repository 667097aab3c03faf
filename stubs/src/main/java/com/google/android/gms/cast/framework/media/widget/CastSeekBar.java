// Stand-in for the Cast framework's CastSeekBar (play-services-cast-framework): a plain SeekBar
// that UIMediaController binds to the receiver's position.
package com.google.android.gms.cast.framework.media.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class CastSeekBar extends SeekBar {
    public CastSeekBar(Context context) {
        super(context);
    }

    public CastSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
