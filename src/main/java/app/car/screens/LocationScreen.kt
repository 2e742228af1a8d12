/*
 * Builds a car-app grid with one item per charger at the given location, titled with the
 * location's name. Each item's icon comes from the power icon of the charger's primary connector,
 * looked up by drawable name. Its title and text come from ChargerUtils applied to the charger's
 * connectors. Tapping an item pushes a ConnectorScreen for that charger with the same location and
 * passes the screen manager to the main activity.
 */
package app.car.screens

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
import app.charging.model.ChargingLocation
import es.dalnorel.app.MainActivity

/**
 * Shows the chargers at the selected location as a grid, each with its power icon, title and
 * power label. Selecting a charger opens the list of its connectors.
 */
class LocationScreen(carContext: CarContext, private val location: ChargingLocation):  Screen(carContext) {
    override fun onGetTemplate(): Template {
        val gridTemplateBuilder = GridTemplate.Builder()
        val itemListBuilder = ItemList.Builder()
        // Items keep the order of location.chargers, and the template is rebuilt from it on each
        // call.
        for (charger in location.chargers) {
            val gridItemBuilder = GridItem.Builder()
                .setImage(CarIcon.Builder(IconCompat.createWithResource(carContext, carContext.resources.getIdentifier(ChargerUtils.powerIcon(ChargerUtils.primaryConnector(charger.connectors)), "drawable", carContext.packageName))).build() )
                .setTitle(ChargerUtils.connectorTitle(charger.connectors))
                .setText(ChargerUtils.powerLabel(charger.connectors))
                .setOnClickListener { openConnectorScreen(this, charger)  }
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
         * The caller passes the screen because the companion has no instance; the private location
         * is readable here since the companion is inside the class.
         */
        private fun openConnectorScreen(screen: LocationScreen, charger: Charger) {
            // The new screen receives this screen's location, so its grid title matches this one.
            screen.screenManager.push(ConnectorScreen(screen.carContext, charger, screen.location))
            (ActivityAccess.activity as MainActivity).setScreenManager(screen.screenManager)
        }
    }
}
