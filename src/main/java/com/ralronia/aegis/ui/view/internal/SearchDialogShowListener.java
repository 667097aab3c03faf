/*
 * When the subtitle search dialog is shown, copies the ControlView's layout direction to the
 * dialog's decor view and to the search view, so right-to-left layouts inside the dialog match the
 * player's.
 */
package com.ralronia.aegis.ui.view.internal;

import android.content.DialogInterface;

import androidx.appcompat.widget.SearchView;

public final class SearchDialogShowListener implements DialogInterface.OnShowListener {
    public final ControlView controlViewRef;
    public final SearchView searchView;

    public SearchDialogShowListener(final ControlView controlViewRef, SearchView searchView) {
        this.controlViewRef = controlViewRef;
        this.searchView = searchView;
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        controlViewRef.subtitleSearchDialog.getWindow().getDecorView().setLayoutDirection(controlViewRef.getLayoutDirection());
        searchView.setLayoutDirection(controlViewRef.getLayoutDirection());
    }
}
