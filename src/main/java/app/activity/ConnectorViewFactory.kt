/*
 * Builds the native connector view that Flutter embeds, handing each instance the shared messenger
 * plus its view id and creation parameters decoded by StandardMessageCodec.
 */
package app.activity

import android.content.Context
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.StandardMessageCodec

class ConnectorViewFactory(private val messenger: BinaryMessenger) : PlatformViewFactory(StandardMessageCodec.INSTANCE) {

    override fun create(context: Context?, viewId: Int, args: Any?): PlatformView {
        // The cast expects the creation arguments as a string-keyed map; a null or non-map value
        // ends creation with an exception.
        val params = args as HashMap<String, Any>

        return ConnectorView(requireNotNull(context), messenger, viewId, params)
    }
}
