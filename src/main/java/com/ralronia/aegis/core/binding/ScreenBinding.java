/*
 * Holds ready-made references to the views of one screen: a root layout with a header, a scrolling
 * body, a radio option group, a footer, three texts and close and submit buttons. The constructor
 * only stores the views it is handed and neither inflates a layout nor looks views up, so the
 * builder must pass views that already belong to the root's hierarchy. getRoot returns the root
 * layout for callers that attach or show the screen through the ViewBinding interface.
 */
package com.ralronia.aegis.core.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;

public final class ScreenBinding implements ViewBinding {
    @NonNull
    public final LinearLayout root;
    @NonNull
    public final AppCompatImageButton closeButton;
    @NonNull
    public final AppCompatButton submitButton;
    @NonNull
    public final LinearLayout header;
    @NonNull
    public final RadioGroup optionGroup;
    @NonNull
    public final LinearLayout footer;
    @NonNull
    public final ScrollView scrollContainer;
    @NonNull
    public final TextView titleText;
    @NonNull
    public final AppCompatTextView messageText;
    @NonNull
    public final AppCompatTextView footerText;

    /**
     * Argument order matters here: several parameters share a type (two LinearLayouts, two
     * AppCompatTextViews), so swapped arguments still compile but bind the wrong views.
     */
    public ScreenBinding(@NonNull LinearLayout root, @NonNull AppCompatImageButton closeButton, 
                         @NonNull AppCompatButton submitButton, @NonNull LinearLayout header, 
                         @NonNull RadioGroup optionGroup, @NonNull LinearLayout footer, 
                         @NonNull ScrollView scrollContainer, @NonNull TextView titleText, 
                         @NonNull AppCompatTextView messageText, @NonNull AppCompatTextView footerText) {
        this.root = root;
        this.closeButton = closeButton;
        this.submitButton = submitButton;
        this.header = header;
        this.optionGroup = optionGroup;
        this.footer = footer;
        this.scrollContainer = scrollContainer;
        this.titleText = titleText;
        this.messageText = messageText;
        this.footerText = footerText;
    }

    @Override
    @NonNull
    public View getRoot() {
        return root;
    }
}
