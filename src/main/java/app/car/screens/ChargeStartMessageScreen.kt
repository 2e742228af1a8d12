/*
 * Builds a car screen that shows a loading message while a charge starts, with a Cancel action
 * that stops charging on the connector given at construction. Each template build reloads the
 * locale resources from the MainActivity held by ActivityAccess and takes every string from them,
 * using the car context's own strings when they are null.
 */
package app.car.screens

import android.content.res.Resources
import androidx.car.app.CarContext
import androidx.car.app.Screen
import androidx.car.app.model.Action
import androidx.car.app.model.MessageTemplate
import androidx.car.app.model.Template
import app.charging.model.ChargingLocation
import es.dalnorel.app.MainActivity
import es.dalnorel.app.R
import app.activity.ActivityAccess

class ChargeStartMessageScreen (carContext: CarContext, private val connectorId: Int, private val station: ChargingLocation) : Screen(carContext) {

    private var resources: Resources? =((ActivityAccess.activity as MainActivity).getLocaleResources())

    /**
     * Stops charging only for this screen's connectorId; the cast throws if the held activity is
     * not a MainActivity.
     */
    private fun cancelCharging() {
        (ActivityAccess.activity as MainActivity).stopChargeForConnector(connectorId)
    }

    override fun onGetTemplate(): Template {

        // Reloaded on every build, so a locale change shows on the next invalidate.
        resources = (ActivityAccess.activity as MainActivity).getLocaleResources()

        val title = resources?.getString(R.string.charge_start_prev_message) ?: carContext.getString(R.string.charge_start_prev_message)

        val builder =
            MessageTemplate.Builder(title)
            .setHeaderAction(Action.APP_ICON)

        // The let block returns the builder, so the null check is true only when resources is
        // null, and only then is the car context's string used.
        if (resources?.let { builder.setTitle(it.getString(R.string.charge_start_prev_title)) } == null) {
            builder.setTitle(carContext.getString(R.string.charge_start_prev_title))
        }

        builder.setLoading(true)

        val cancelActionBuilder = Action.Builder()
        if (resources?.let { cancelActionBuilder.setTitle(it.getString(R.string.cancel)) } == null) {
            cancelActionBuilder.setTitle(carContext.getString(R.string.cancel))
        }

        builder.addAction(
                cancelActionBuilder.setOnClickListener(this::cancelCharging)
                .build()
        )

        return builder.build()

    }

}
