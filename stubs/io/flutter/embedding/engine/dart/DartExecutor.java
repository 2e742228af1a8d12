// Stand-in for Flutter's DartExecutor: an in-process BinaryMessenger. The Dart side is a handler
// set by the test driver; no encoding, values pass as they are.
package io.flutter.embedding.engine.dart;

import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class DartExecutor implements BinaryMessenger {
    // Passed with every delivered call; no Dart side awaits a reply here, so replies are dropped.
    private static final MethodChannel.Result RESULT = new MethodChannel.Result() {
        @Override
        public void success(Object result) {
        }

        @Override
        public void notImplemented() {
        }
    };

    // One Dart side per process, shared by every executor, including ones made later.
    private static volatile MethodChannel.MethodCallHandler dartSide;

    // Handlers the app registered, by channel name.
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();

    public static void setDartSide(MethodChannel.MethodCallHandler handler) {
        dartSide = handler;
    }

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    @Override
    public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    // A call from the app goes to the Dart side; it is dropped when no Dart side is set.
    @Override
    public void invokeMethod(String channel, MethodCall call) {
        MethodChannel.MethodCallHandler handler = dartSide;
        if (handler != null) {
            handler.onMethodCall(call, RESULT);
        }
    }

    // A call from the Dart side goes to the handler the app registered on the channel.
    public void callFromDart(String channel, String method, Object arguments) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            throw new IllegalStateException("No handler registered on channel " + channel);
        }
        handler.onMethodCall(new MethodCall(method, arguments), RESULT);
    }
}
