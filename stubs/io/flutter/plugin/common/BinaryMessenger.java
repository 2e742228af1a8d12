// Stand-in for Flutter's BinaryMessenger: carries method calls by channel name; no encoding,
// values pass as they are.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);

    void invokeMethod(String channel, MethodCall call);
}
