// Stand-in for Flutter's StandardMessageCodec: a shared instance to pass where a codec is
// expected; nothing is encoded.
package io.flutter.plugin.common;

public class StandardMessageCodec implements MessageCodec<Object> {
    public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();
}
