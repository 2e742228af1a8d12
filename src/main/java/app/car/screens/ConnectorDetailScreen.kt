/*
 * Shows one connector of a charging location as a car-screen pane. The pane has a row with the
 * connector's type, name and power, a row with its tariffs, and a start-charge action. Labels come
 * from the activity's locale resources when they exist, and from the car context otherwise. The
 * action asks MainActivity to start charging this connector by id. openChargeScreen instead pushes
 * a ChargeStartMessageScreen and hands the screen manager to the activity.
 */
package app.car.screens

import android.content.res.Resources
import androidx.car.app.CarContext
import androidx.car.app.Screen
import androidx.car.app.model.Action
import androidx.car.app.model.ActionStrip
import androidx.car.app.model.Pane
import androidx.car.app.model.PaneTemplate
import androidx.car.app.model.Row
import androidx.car.app.model.Template
import app.activity.ActivityAccess
import app.charging.model.Connector
import app.charging.model.ChargingLocation
import es.dalnorel.app.MainActivity
import es.dalnorel.app.R

class ConnectorDetailScreen(carContext: CarContext, var connector: Connector, var location: ChargingLocation): Screen(carContext) {
    /**
     * Read again at the start of every onGetTemplate, so a locale change shows on the next redraw;
     * null means the car context's strings are used.
     */
    private var resources: Resources? = (ActivityAccess.activity as MainActivity).getLocaleResources()

    fun openChargeScreen() {
        // connector.id must be non-null here or this throws; the new screen is stored on the
        // activity before the push, and the manager is handed over after it.
        val screen = ChargeStartMessageScreen(carContext, connector.id!!, location)
        (ActivityAccess.activity as MainActivity).startMessageScreen = screen
        screenManager.push(screen)
        (ActivityAccess.activity as MainActivity).setScreenManager(screenManager)
    }

    private fun startCharging() {
        (ActivityAccess.activity as MainActivity).startChargeForConnector(connector.id!!)
    }

    override fun onGetTemplate(): Template {
        resources = ((ActivityAccess.activity as MainActivity).getLocaleResources())
        val pane = Pane.Builder()
        val connectorRow = Row.Builder()
        if (resources == null || connectorRow.setTitle(resources!!.getString(R.string.connector)) == null) connectorRow.setTitle(carContext.getString(R.string.connector))
        // Example: type CCS, name A and power 50 give "CCS: A - 50kW".
        connectorRow.addText(connector.type + ": " + connector.name + " - " + connector.power + "kW")
        pane.addRow(connectorRow.build())

        val tariffsRow = Row.Builder()
        for (i in 0 until connector.tariffs!!.size) {
            val tariff = connector.tariffs!![i]
            // Adds one text line per tariff, with price and unit joined without a space; tariffs
            // must be non-null or the loop throws.
            tariffsRow.addText(tariff.name + ": " + tariff.price + tariff.unit)
        }
        if (resources == null || tariffsRow.setTitle(resources!!.getString(R.string.tariffs)) == null) tariffsRow.setTitle(carContext.getString(R.string.tariffs))
        pane.addRow(tariffsRow.build())

        val strip = ActionStrip.Builder()
        val startChargeButton = Action.Builder()
        startChargeButton.setTitle(if (resources == null) carContext.getString(R.string.start_charge) else resources!!.getString(R.string.start_charge))
        startChargeButton.setOnClickListener { startCharging() }
        strip.addAction(startChargeButton.build())
        // The location name becomes the template title, and the back action lets the driver return
        // to the previous screen.
        return PaneTemplate.Builder(pane.build()).setActionStrip(strip.build()).setTitle(location.name.toString()).setHeaderAction(Action.BACK).build()
    }
}
