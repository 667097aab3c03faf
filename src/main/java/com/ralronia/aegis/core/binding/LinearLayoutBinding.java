/*
 * Wraps an existing LinearLayout as a ViewBinding; getRoot returns that same layout, so code that
 * needs only a root view can take this wherever a ViewBinding is expected.
 */
package com.ralronia.aegis.core.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class LinearLayoutBinding implements ViewBinding {
    @NonNull
    public final LinearLayout root;

    public LinearLayoutBinding(@NonNull LinearLayout rootView) {
        this.root = rootView;
    }

    @Override
    @NonNull
    public View getRoot() {
        return root;
    }
}
