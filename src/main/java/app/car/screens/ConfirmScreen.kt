/*
 * Shows a two-button confirmation in the car with a caller-supplied message, title and labels.
 * Only the Cancel label comes from localized resources. The positive label changes to its progress
 * text once accepting turns true.
 */
package app.car.screens

import android.content.res.Resources
import androidx.car.app.CarContext
import androidx.car.app.Screen
import androidx.car.app.model.Action
import androidx.car.app.model.CarColor
import androidx.car.app.model.MessageTemplate
import androidx.car.app.model.Template
import es.dalnorel.app.MainActivity
import es.dalnorel.app.R
import app.activity.ActivityAccess

/**
 * Confirmation dialog. Cancel pops the screen; Accept sets [accepting], refreshes the
 * template to show the progress label and runs [onAccept] once.
 */
class ConfirmScreen(
    carContext: CarContext,
    private val message: String,
    private val title: String,
    private val positiveButtonLabel: String,
    private val positiveButtonProgressLabel: String,
    private val onAccept: () -> Unit,
) : Screen(carContext) {

    /**
     * Public, so other code can read or reset it; once true, further Accept taps do nothing.
     */
    var accepting = false
    private var resources: Resources? = null

    init {
        resources = (ActivityAccess.activity as MainActivity).getLocaleResources()
    }

    override fun onGetTemplate(): Template {
        // Refreshed on each build so the Cancel label uses MainActivity's current locale
        // resources, falling back to carContext.
        resources = (ActivityAccess.activity as MainActivity).getLocaleResources()
        val messageBuilder = MessageTemplate.Builder(message)
            .setHeaderAction(Action.APP_ICON)
            .setTitle(title)
            .addAction(
                Action.Builder()
                    .setTitle(
                        resources?.getString(R.string.cancel)
                            ?: carContext.getString(R.string.cancel)
                    )
                    .setOnClickListener { dismiss() }
                    .build()
            )
            .addAction(
                Action.Builder()
                    .setTitle(if (accepting) positiveButtonProgressLabel else positiveButtonLabel)
                    .setBackgroundColor(CarColor.BLUE)
                    .setOnClickListener { accept() }
                    .build()
            )
        return messageBuilder.build()
    }

    private fun dismiss() {
        screenManager.pop()
    }

    private fun accept() {
        // Guards against repeat taps running onAccept more than once before the screen goes away.
        if (accepting) return
        accepting = true
        // The template rebuild is requested before the callback runs, so the progress label is
        // already requested even if onAccept is slow.
        invalidate()
        onAccept()
    }
}
