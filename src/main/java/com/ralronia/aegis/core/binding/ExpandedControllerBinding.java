/*
 * Holds the views of the cast expanded-controls screen, with a ConstraintLayout root returned by
 * getRoot. The fields are final and, by their annotations, never null, so the code that builds the
 * binding must supply every view. After that, the screen reads these references directly instead
 * of looking views up by id.
 */
package com.ralronia.aegis.core.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.gms.cast.framework.media.widget.CastSeekBar;

/**
 * View binding of the cast expanded controls (vdo_custom_expended_ui_controller): the buttons,
 * seek bar and texts that CustomExpandedControlsActivity binds.
 */
public final class ExpandedControllerBinding implements ViewBinding {
    /**
     * This is the layout's top container, and getRoot hands it out as the content view.
     */
    @NonNull public final ConstraintLayout root;
    /**
     * The playback controls are image buttons, while ivThumbnail below is a plain image view with
     * no button behaviour.
     */
    @NonNull public final AppCompatImageButton ivBackWard;
    @NonNull public final AppCompatImageButton ivCaptionSearch;
    @NonNull public final AppCompatImageButton ivCaptions;
    @NonNull public final AppCompatImageButton ivChapters;
    @NonNull public final AppCompatImageButton ivForward;
    @NonNull public final AppCompatImageButton ivMuteUnmute;
    @NonNull public final AppCompatImageButton ivPlayPause;
    @NonNull public final AppCompatImageView ivThumbnail;
    /**
     * Typed as the Cast framework's CastSeekBar rather than a platform SeekBar, which is the type
     * the Cast media controller binds to for progress.
     */
    @NonNull public final CastSeekBar seekBar;
    @NonNull public final AppCompatTextView tvDeviceName;
    @NonNull public final AppCompatTextView tvSeekTime;
    @NonNull public final AppCompatTextView tvSubTitle;
    @NonNull public final AppCompatTextView tvTitle;
    @NonNull public final AppCompatTextView tvTotalTime;
    /**
     * Despite its name, the speed control is a text view.
     */
    @NonNull public final AppCompatTextView vdoSpeed;

    public ExpandedControllerBinding(@NonNull ConstraintLayout root, @NonNull AppCompatImageButton ivBackWard,
            @NonNull AppCompatImageButton ivCaptionSearch, @NonNull AppCompatImageButton ivCaptions,
            @NonNull AppCompatImageButton ivChapters, @NonNull AppCompatImageButton ivForward,
            @NonNull AppCompatImageButton ivMuteUnmute, @NonNull AppCompatImageButton ivPlayPause,
            @NonNull AppCompatImageView ivThumbnail, @NonNull CastSeekBar seekBar,
            @NonNull AppCompatTextView tvDeviceName, @NonNull AppCompatTextView tvSeekTime,
            @NonNull AppCompatTextView tvSubTitle, @NonNull AppCompatTextView tvTitle,
            @NonNull AppCompatTextView tvTotalTime, @NonNull AppCompatTextView vdoSpeed) {
        this.root = root;
        this.ivBackWard = ivBackWard;
        this.ivCaptionSearch = ivCaptionSearch;
        this.ivCaptions = ivCaptions;
        this.ivChapters = ivChapters;
        this.ivForward = ivForward;
        this.ivMuteUnmute = ivMuteUnmute;
        this.ivPlayPause = ivPlayPause;
        this.ivThumbnail = ivThumbnail;
        this.seekBar = seekBar;
        this.tvDeviceName = tvDeviceName;
        this.tvSeekTime = tvSeekTime;
        this.tvSubTitle = tvSubTitle;
        this.tvTitle = tvTitle;
        this.tvTotalTime = tvTotalTime;
        this.vdoSpeed = vdoSpeed;
    }

    /**
     * Returns the ConstraintLayout root typed as View.
     */
    @Override
    @NonNull
    public View getRoot() {
        return root;
    }
}
