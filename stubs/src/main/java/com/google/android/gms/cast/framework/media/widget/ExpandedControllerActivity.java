// Stand-in for the Cast framework's ExpandedControllerActivity (play-services-cast-framework): an
// activity whose UIMediaController drives the current cast session's media.
package com.google.android.gms.cast.framework.media.widget;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.cast.framework.media.uicontroller.UIMediaController;

public class ExpandedControllerActivity extends AppCompatActivity {
    private UIMediaController uiMediaController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uiMediaController = new UIMediaController(this);
    }

    @Override
    protected void onDestroy() {
        uiMediaController.dispose();
        super.onDestroy();
    }

    public UIMediaController getUIMediaController() {
        return uiMediaController;
    }
}
