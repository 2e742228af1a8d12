// Stand-in for Flutter's PlatformViewRegistry: platform view factories by view type, kept in
// memory.
package io.flutter.plugin.platform;

import java.util.HashMap;
import java.util.Map;

public class PlatformViewRegistry {
    private final Map<String, PlatformViewFactory> factories = new HashMap<>();

    public boolean registerViewFactory(String viewType, PlatformViewFactory factory) {
        if (factories.containsKey(viewType)) {
            return false;
        }
        factories.put(viewType, factory);
        return true;
    }

    // For PlatformViewsController; null when the type is not registered.
    PlatformViewFactory getFactory(String viewType) {
        return factories.get(viewType);
    }
}
