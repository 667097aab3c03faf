/*
 * Holds the views of a clear-storage bottom sheet. The LinearLayout root is what getRoot hands to
 * the code that shows the sheet. Every field is set once in the constructor and never reassigned,
 * so one binding always refers to the views of a single inflation.
 */
package com.ralronia.aegis.core.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;

/**
 * The views of vdo_fragment_bottomsheet_clear_storage that the clear-storage sheet uses.
 */
public final class ClearStorageBinding implements ViewBinding {
    public final LinearLayout rootView;
    /**
     * A close icon plus three delete icons, whose names match the three size texts below: All, 7
     * and OneMonth.
     */
    public final AppCompatImageView icClose, icDeleteAll, icDeleteLast7, icDeleteLastOneMonth;
    /**
     * All of these share one type, so only their names tell them apart. Keep each field matched to
     * its view id when the layout changes.
     */
    public final AppCompatTextView tvDeleteAllVideos, tvDeleteUnusedVideoInAMonth, tvFilesCount,
            tvLastMonthCount, tvLastSevenDays, tvLastSevenDaysCount, tvSavedFilesCount,
            tvSavedVideo, tvSubtitle, tvTitle, tvTotalSize, tvUsedSpace, tvVideoSize7,
            tvVideoSizeAll, tvVideoSizeOneMonth;

    /**
     * The parameters follow the field order. Because most of them are the same type, swapping two
     * arguments at the call site still compiles but binds the wrong views.
     */
    public ClearStorageBinding(LinearLayout rootView, AppCompatImageView icClose,
            AppCompatImageView icDeleteAll, AppCompatImageView icDeleteLast7,
            AppCompatImageView icDeleteLastOneMonth, AppCompatTextView tvDeleteAllVideos,
            AppCompatTextView tvDeleteUnusedVideoInAMonth, AppCompatTextView tvFilesCount,
            AppCompatTextView tvLastMonthCount, AppCompatTextView tvLastSevenDays,
            AppCompatTextView tvLastSevenDaysCount, AppCompatTextView tvSavedFilesCount,
            AppCompatTextView tvSavedVideo, AppCompatTextView tvSubtitle, AppCompatTextView tvTitle,
            AppCompatTextView tvTotalSize, AppCompatTextView tvUsedSpace,
            AppCompatTextView tvVideoSize7, AppCompatTextView tvVideoSizeAll,
            AppCompatTextView tvVideoSizeOneMonth) {
        this.rootView = rootView;
        this.icClose = icClose;
        this.icDeleteAll = icDeleteAll;
        this.icDeleteLast7 = icDeleteLast7;
        this.icDeleteLastOneMonth = icDeleteLastOneMonth;
        this.tvDeleteAllVideos = tvDeleteAllVideos;
        this.tvDeleteUnusedVideoInAMonth = tvDeleteUnusedVideoInAMonth;
        this.tvFilesCount = tvFilesCount;
        this.tvLastMonthCount = tvLastMonthCount;
        this.tvLastSevenDays = tvLastSevenDays;
        this.tvLastSevenDaysCount = tvLastSevenDaysCount;
        this.tvSavedFilesCount = tvSavedFilesCount;
        this.tvSavedVideo = tvSavedVideo;
        this.tvSubtitle = tvSubtitle;
        this.tvTitle = tvTitle;
        this.tvTotalSize = tvTotalSize;
        this.tvUsedSpace = tvUsedSpace;
        this.tvVideoSize7 = tvVideoSize7;
        this.tvVideoSizeAll = tvVideoSizeAll;
        this.tvVideoSizeOneMonth = tvVideoSizeOneMonth;
    }

    /**
     * Returns the sheet's top LinearLayout as a plain View, which is what the ViewBinding contract
     * asks for.
     */
    @Override
    public View getRoot() {
        return rootView;
    }
}
