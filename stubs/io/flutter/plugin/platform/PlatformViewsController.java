// Stand-in for Flutter's PlatformViewsController: owns the registry and creates a platform view
// the way the engine does when Dart asks for one; the view is not attached anywhere.
package io.flutter.plugin.platform;

import android.content.Context;

public class PlatformViewsController {
    private final PlatformViewRegistry registry = new PlatformViewRegistry();

    public PlatformViewRegistry getRegistry() {
        return registry;
    }

    public PlatformView createView(Context context, String viewType, int viewId, Object args) {
        PlatformViewFactory factory = registry.getFactory(viewType);
        if (factory == null) {
            throw new IllegalArgumentException("No factory registered for view type " + viewType);
        }
        return factory.create(context, viewId, args);
    }
}
