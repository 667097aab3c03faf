// Stand-in for the Flutter embedding: keeps the registered factories and, when Dart asks for a view
// of a type, decodes its creation parameters with the factory's codec and makes the view.
package io.flutter.plugin.platform;

import android.content.Context;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public final class PlatformViewsController implements PlatformViewRegistry {
    private final Map<String, PlatformViewFactory> factories = new HashMap<>();
    private final Map<Integer, PlatformView> views = new HashMap<>();

    public PlatformViewRegistry getRegistry() {
        return this;
    }

    @Override
    public boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory) {
        return factories.putIfAbsent(viewTypeId, factory) == null;
    }

    /** Makes view viewId of viewType; null when no factory has that type. */
    public PlatformView createView(Context context, int viewId, String viewType, ByteBuffer params) {
        PlatformViewFactory factory = factories.get(viewType);
        if (factory == null) {
            return null;
        }
        Object args = params == null ? null : factory.getCreateArgsCodec().decodeMessage(params);
        PlatformView view = factory.create(context, viewId, args);
        views.put(viewId, view);
        return view;
    }

    public void disposeView(int viewId) {
        PlatformView view = views.remove(viewId);
        if (view != null) {
            view.dispose();
        }
    }
}
