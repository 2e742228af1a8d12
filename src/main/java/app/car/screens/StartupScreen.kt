/*
 * Shows a message on the car screen, choosing a long message template or a plain message template
 * by longForm. With no message, the long form shows the permissions error and a close button. With
 * no message, the plain form shows the Android Auto error with a spinner and, after three seconds,
 * hands the car session to MainActivity and asks it for nearby locations. With a message, either
 * form swaps the app icon for a back header so the user can leave.
 */
package app.car.screens

import android.os.Build
import androidx.car.app.CarContext
import androidx.car.app.Screen
import androidx.car.app.model.Action
import androidx.car.app.model.LongMessageTemplate
import androidx.car.app.model.MessageTemplate
import androidx.car.app.model.ParkedOnlyOnClickListener
import androidx.car.app.model.Template
import app.activity.ActivityAccess
import es.dalnorel.app.MainActivity
import es.dalnorel.app.R
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class StartupScreen(carContext: CarContext, val message: String?, val longForm: Boolean, val callback: ChargerListScreen?): Screen(carContext) {
    private fun closeApp() {
        carContext.finishCarApp()
    }

    override fun onGetTemplate(): Template {
        // Both parts of the condition come down to !longForm
        if ("xiaomi" == Build.MANUFACTURER.lowercase(Locale.ROOT) && !longForm || !longForm) {
            val text = message ?: carContext.getString(R.string.error_android_auto_permissions)
            val builder = LongMessageTemplate.Builder(text)
            builder.setHeaderAction(Action.APP_ICON)
            builder.setTitle(carContext.getString(R.string.app_name, "Acme"))
            if (message != null) {
                // Replaces the app icon set above, because the builder keeps only the last header
                // action.
                builder.setHeaderAction(Action.BACK)
            }
            if (message == null) {
                // ParkedOnlyOnClickListener lets the close action run only while the car is
                // parked.
                builder.addAction(Action.Builder().setTitle(carContext.getString(R.string.action_close_app)).setOnClickListener(ParkedOnlyOnClickListener.create { closeApp() }).build())
            }
            return builder.build()
        } else {
            val text = message ?: carContext.getString(R.string.error_android_auto)
            val builder = MessageTemplate.Builder(text)
            builder.setHeaderAction(Action.APP_ICON)
            builder.setTitle(carContext.getString(R.string.app_name, "Acme"))
            if (message != null) {
                // A given message is shown without the spinner, and only the no-message case below
                // turns it on.
                builder.setLoading(false)
                builder.setHeaderAction(Action.BACK)
            }
            if (message == null) {
                // The spinner keeps turning until the delayed block below pops back to the root
                // screen.
                builder.setLoading(true)
                // Waits a moment, then returns to the root screen and hands the car session to the activity
                GlobalScope.launch {
                    withContext(Dispatchers.Main) {
                        delay(3000)
                    }
                    withContext(Dispatchers.Main) {
                        // Runs only after the three-second wait, so the error text stays visible
                        // before the stack returns to its root.
                        screenManager.popToRoot()
                    }
                    withContext(Dispatchers.Main) {
                        (ActivityAccess.activity as MainActivity).setScreenManager(screenManager)
                        (ActivityAccess.activity as MainActivity).attachCarContext(carContext)
                        // Without a callback, the activity's main screen is left unchanged.
                        if (callback != null) {
                            (ActivityAccess.activity as MainActivity).setMainScreen(callback)
                        }
                    }
                    // Runs last, once the activity already has the screen manager and car context.
                    withContext(Dispatchers.Main) {
                        (ActivityAccess.activity as MainActivity).requestNearbyLocations(null, null)
                    }
                }
            }
            return builder.build()
        }
    }
}
