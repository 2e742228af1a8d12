// Stand-in for Flutter's FlutterEngine: holds a DartExecutor and a PlatformViewsController; no Dart
// code runs.
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.platform.PlatformViewsController;

public class FlutterEngine {
    private final DartExecutor dartExecutor;
    private final PlatformViewsController platformViewsController;

    // The context is accepted for the caller's sake and not used.
    public FlutterEngine(Context context) {
        dartExecutor = new DartExecutor();
        platformViewsController = new PlatformViewsController();
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public PlatformViewsController getPlatformViewsController() {
        return platformViewsController;
    }
}
