/*
 * Dialog show listener that makes the caption search dialog's window decor view and its SearchView
 * follow the locale's layout direction. It runs on show, when the dialog's window has been
 * created, so getWindow().getDecorView() can be reached.
 */
package com.ralronia.aegis.cast.internal;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.widget.SearchView;

public final class SearchDialogShowListener implements DialogInterface.OnShowListener {
    public final AlertDialog dialog;
    public final SearchView searchView;

    public SearchDialogShowListener(AlertDialog dialog, SearchView searchView) {
        this.dialog = dialog;
        this.searchView = searchView;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        int initialIndex = CustomExpandedControlsActivity.INITIAL_INDEX;
        dialog.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
        searchView.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
    }
}
