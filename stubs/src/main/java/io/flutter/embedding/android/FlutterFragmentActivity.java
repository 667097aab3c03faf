// Stand-in for the Flutter embedding: an activity that runs a FlutterEngine. Its content is a frame
// with the id FRAGMENT_CONTAINER_ID, where the platform views that Dart asks for are shown. It makes
// the engine in onCreate, lets the subclass configure it, then attaches the engine's plugins to
// itself; onDestroy detaches and destroys them.
package io.flutter.embedding.android;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import io.flutter.embedding.engine.FlutterEngine;

public class FlutterFragmentActivity extends FragmentActivity {
    public static final int FRAGMENT_CONTAINER_ID = View.generateViewId();

    private FlutterEngine flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(FRAGMENT_CONTAINER_ID);
        setContentView(container);
        flutterEngine = new FlutterEngine(this);
        configureFlutterEngine(flutterEngine);
        flutterEngine.attachToActivity(this);
    }

    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }

    @Override
    protected void onDestroy() {
        flutterEngine.destroy();
        super.onDestroy();
    }
}
