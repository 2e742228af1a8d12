package app.activity

import android.content.Context
import android.view.View
import android.widget.TextView
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.platform.PlatformView

/**
 * Shows the connector that the creation params describe, as "type: name - powerkW".
 */
class ConnectorView(context: Context, messenger: BinaryMessenger, viewId: Int, params: HashMap<String, Any>) : PlatformView {
    private val textView = TextView(context).apply {
        text = "${params["type"]}: ${params["name"]} - ${params["power"]}kW"
    }

    override fun getView(): View = textView

    override fun dispose() {}
}
