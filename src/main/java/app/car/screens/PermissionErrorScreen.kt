/*
 * Shows a message saying that permissions are missing, worded either for Android Auto or for
 * Android Automotive OS, with a single action that closes the car app. Locale resources are looked
 * up again on every template build, and carContext strings are used whenever that lookup fails.
 */
package app.car.screens

import android.content.res.Resources
import androidx.car.app.CarContext
import androidx.car.app.Screen
import androidx.car.app.model.Action
import androidx.car.app.model.MessageTemplate
import androidx.car.app.model.Template
import es.dalnorel.app.MainActivity
import es.dalnorel.app.R
import app.activity.ActivityAccess
import app.car.util.ChargerUtils

// pantalla de error de permisos
class PermissionErrorScreen(
    carContext: CarContext
) : Screen(carContext) {

    private var res: Resources? = null

    override fun onGetTemplate(): Template {
        // Any exception from the cast or the lookup, such as no MainActivity being available, is
        // swallowed. In that case res keeps its previous value, which is null on the first build.
        try {
            // idioma del teléfono por app
            val mainActivity = ActivityAccess.activity as MainActivity
            res = mainActivity.getLocaleResources()
        } catch (e: Exception) {
            // sin actividad se usan los recursos del coche
        }

        // When isNotAutomotive is true the Android Auto message is shown; otherwise the Android
        // Automotive OS text is used.
        val templateBuilder = if (ChargerUtils.isNotAutomotive(carContext)) {
            MessageTemplate.Builder(
                res?.getString(R.string.error_permissions_android_auto) ?: carContext.getString(
                    R.string.error_permissions_android_auto
                )
            )
        } else {
            MessageTemplate.Builder(
                res?.getString(R.string.error_permissions_aaos) ?: carContext.getString(
                    R.string.error_permissions_aaos
                )
            )
        }

        return templateBuilder.setHeaderAction(Action.APP_ICON)
            .also { builder ->
                if (res?.getString(R.string.app_name, "Voltaria")
                        ?.let { builder.setTitle(it) } == null
                ) {
                    builder.setTitle(carContext.getString(R.string.app_name, "Voltaria"))
                }
            }.addAction(
                Action.Builder().also { action ->
                    if (res?.getString(R.string.action_close_app)
                            ?.let { action.setTitle(it) } == null
                    ) {
                        action.setTitle(carContext.getString(R.string.action_close_app))
                    }
                }.setOnClickListener { closeApp() }.build()
            ).build()
    }

    // cerrar app
    private fun closeApp() {
        // Ends the whole car app session rather than popping this screen.
        carContext.finishCarApp()
    }
}
