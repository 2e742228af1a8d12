package app.activity

import android.content.Context
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory
import yh.c_2
import yh.o_2

class ConnectorViewFactory(private val messenger: c_2) : PlatformViewFactory(o_2.a_5) {

    override fun create(context: Context?, viewId: Int, args: Any?): PlatformView {
        // Throws if args is null or not a HashMap.
        val params = args as HashMap<String, Any>

        // Throws IllegalArgumentException when context is null.
        return ConnectorView(requireNotNull(context), messenger, viewId, params)
    }
}
