/*
 * Holds one options row's views so that a list adapter can set the icon and title without repeated
 * lookups. getRoot returns the row itself.
 */
package com.ralronia.aegis.core.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * View binding of an options list row (vdo_fragment_bottomsheet_list_item): the row, its icon and
 * its title.
 */
public final class ListItemBinding implements ViewBinding {
    @NonNull
    public final LinearLayout root;
    @NonNull
    public final ImageView icon;
    @NonNull
    public final TextView textTitle;

    /**
     * The parameter rootView is stored in the field root.
     */
    public ListItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView icon, @NonNull TextView textTitle) {
        this.root = rootView;
        this.icon = icon;
        this.textTitle = textTitle;
    }

    @Override
    @NonNull
    public View getRoot() {
        return root;
    }
}
