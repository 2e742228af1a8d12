/*
 * Builds a car-app grid with one item per connector of the given charger, each showing a drawable
 * chosen from the connector's type and status, under the location's name as title. The host calls
 * onGetTemplate, which rebuilds the whole template from charger.connectors each time. Tapping an
 * item calls openConnectorDetail, which creates a ConnectorDetailScreen, registers it with the
 * main activity, pushes it, then passes the screen manager to the activity.
 */
package app.car.screens

import android.content.res.Resources
import androidx.car.app.CarContext
import androidx.car.app.Screen
import androidx.car.app.model.Action
import androidx.car.app.model.CarIcon
import androidx.car.app.model.GridItem
import androidx.car.app.model.GridTemplate
import androidx.car.app.model.ItemList
import androidx.car.app.model.Template
import androidx.core.graphics.drawable.IconCompat
import app.activity.ActivityAccess
import app.car.util.ChargerUtils
import app.charging.model.Charger
import app.charging.model.Connector
import app.charging.model.ChargingLocation
import es.dalnorel.app.MainActivity

/**
 * Shows the connectors of the selected charger as a grid. Selecting a connector opens its
 * charging screen.
 */
class ConnectorScreen(carContext: CarContext, private val charger: Charger, private val location: ChargingLocation):  Screen(carContext) {
    /**
     * The cast throws if ActivityAccess.activity is not a MainActivity, including when it is null.
     */
    private var resources: Resources? = (ActivityAccess.activity as MainActivity).getLocaleResources()
    override fun onGetTemplate(): Template {
        // Reassigned on every template build, so it holds what the activity returns at that
        // moment.
        resources = (ActivityAccess.activity as MainActivity).getLocaleResources()
        val gridTemplateBuilder = GridTemplate.Builder()
        val itemListBuilder = ItemList.Builder()
        // Grid items follow the order of charger.connectors.
        for (connector in charger.connectors) {
            val gridItemBuilder = GridItem.Builder()
                .setImage(
                    CarIcon.Builder(
                        IconCompat.createWithResource(
                            carContext, carContext.resources.getIdentifier(
                                ChargerUtils.connectorImageName(connector.type, connector.status!!),
                                "drawable",
                                carContext.packageName
                            )
                        )
                    ).build()
                )
                .setTitle(connector.name!!)
                .setOnClickListener { openConnectorDetail(this, connector) }
                .build()
            itemListBuilder.addItem(gridItemBuilder)
        }
        gridTemplateBuilder.setHeaderAction(Action.BACK)
        // Throws if the location has no name.
        gridTemplateBuilder.setTitle(location.name!!)
        gridTemplateBuilder.setSingleList(itemListBuilder.build())
        return gridTemplateBuilder.build()
    }

    companion object {
        /**
         * The companion has no instance, so the caller passes the screen; being in the same class,
         * it can still read the private location.
         */
        private fun openConnectorDetail(screen: ConnectorScreen, connector: Connector) {
            val detailScreen = ConnectorDetailScreen(screen.carContext, connector, screen.location)
            (ActivityAccess.activity as MainActivity).setConnectorDetailScreen(detailScreen)
            screen.screenManager.push(detailScreen)
            (ActivityAccess.activity as MainActivity).setScreenManager(screen.screenManager)
        }
    }
}
