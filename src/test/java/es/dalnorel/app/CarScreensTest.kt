/*
 * Drives the whole car app through AppDriver scripts and checks the printed trace. The trace shows
 * screens with their template kind and title, plus rows, items, actions, messages, toasts and
 * intents. Lines marked "dart <-" are calls sent to the Dart side and "dart ->" are replies from
 * it. A JSON script sets up each scenario through keys such as permission, phone, automotive,
 * location and replies, then steps like tap, wait and back run it. Some checks read the current
 * template object to compare drawable ids the text trace cannot show.
 */
package es.dalnorel.app

import android.content.Intent
import androidx.car.app.model.GridItem
import androidx.car.app.model.GridTemplate
import androidx.car.app.model.PlaceListMapTemplate
import androidx.car.app.model.Row
import example.AppDriver
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CarScreensTest {
    /**
     * Phone and automotive runs show different permission texts, and "tap Close app" must finish
     * the car app.
     */
    @Test
    fun withoutLocationPermissionTheCarShowsThePermissionError() {
        val auto = drive("{\"permission\": false}")
        assertShows(auto.lines.joinToString("\n"), "screen: PermissionErrorScreen MessageTemplate",
            "message: Location permission is needed. Allow it in the app on your phone.")
        assertShows(auto.after("tap Close app"), "car app finished")
        val automotive = drive("{\"permission\": false, \"automotive\": true}")
        assertShows(automotive.lines.joinToString("\n"), "message: Location permission is needed. Allow it in the car's settings.")
    }

    @Test
    fun withoutThePhoneAndNoCachedLocationsTheCarAsksToCloseTheApp() {
        // Two separate drives: one checks that closing finishes the car app, and the other checks
        // the startup screen before any tap.
        val output = drive("{\"phone\": false}").after("tap Close app")
        assertShows(output, "car app finished")
        val driver = drive("{\"phone\": false}")
        assertShows(driver.lines.joinToString("\n"), "screen: StartupScreen LongMessageTemplate",
            "message: Can't reach the app on your phone.", "action: Close app")
    }

    @Test
    fun withoutThePhoneButCachedLocationsTheCarWaitsAndHandsOverToTheActivity() {
        // The service gets the locations before start, so the first session finds a non-empty
        // cache while the phone is unreachable.
        val driver = AppDriver(JSONObject("{\"phone\": false, \"location\": [40.4, -3.7]}"))
        driver.service.onStartCommand(Intent("LOAD_LOCATIONS").putExtra("params", "[$STATION]"), 0, 1)
        driver.start()
        assertShows(driver.lines.joinToString("\n"), "screen: StartupScreen MessageTemplate",
            "message: Open the app on your phone to continue…", "loading")
        // After the phone step and a wait of 3, the list screen replaces the startup screen and
        // GET_LOCATIONS is sent.
        val output = driver.after("phone", "wait 3")
        assertShows(output, "screen: ChargerListScreen", "row: Plaza Mayor | Calle Mayor 1 - Madrid", "dart <- GET_LOCATIONS")
    }

    @Test
    fun nearbyListShowsTheStationsPollsAndRefreshes() {
        // With a null location fix the stations are still listed.
        val noFix = drive("{\"location\": null}")
        assertShows(noFix.lines.joinToString("\n"), "row: Plaza Mayor | Calle Mayor 1 - Madrid")
        val driver = drive()
        assertShows(driver.lines.joinToString("\n"), "dart <- GET_LOCATIONS", "dart -> LOAD_LOCATIONS",
            "screen: ChargerListScreen PlaceListMapTemplate \"Nearby chargers\"",
            "row: Plaza Mayor | Calle Mayor 1 - Madrid\n  row: Atocha | Plaza Carlos V - Madrid")
        // STATION (type 1, "Own") and STATION2 (type 4, "Org") must give the own and org marker
        // drawables.
        val markers = (driver.template() as PlaceListMapTemplate).itemList!!.items
            .map { (it as Row).metadata!!.place!!.marker!!.icon!!.icon!!.resId }
        assertEquals(listOf(R.drawable.own, R.drawable.org), markers)
        // A wait of 25 is long enough for the list to ask for locations again.
        assertShows(driver.after("wait 25"), "dart <- GET_LOCATIONS")
        // Refresh sends the default location that drive sets, 40.4168 and -3.7038.
        assertShows(driver.after("tap ic_baseline_refresh_24"), "\"latitude\":40.4168", "\"longitude\":-3.7038")
    }

    @Test
    fun stationScreenChargesNavigatesAndGoesBack() {
        val driver = drive("{}", "tap Plaza Mayor")
        assertShows(driver.lines.joinToString("\n"), "screen: NearbyStationsScreen PlaceListMapTemplate \"Plaza Mayor\"",
            "row: Charge here\n  row: Navigate\n  row: Go back\n  action: Charge")
        // Navigate builds a geo URI from the station's coordinates and name.
        assertShows(driver.after("tap Navigate"), "intent: androidx.car.app.action.NAVIGATE geo:0,0?q=40.4155,-3.7074(Plaza Mayor)")
        assertShows(driver.after("tap Go back"), "screen: ChargerListScreen")
        assertShows(driver.after("tap Plaza Mayor", "tap Charge"), "screen: ChargeCodeScreen")
        // Exactly two screens remain on the stack after the station screen's Charge action.
        assertEquals(2, driver.screens.stackSize)
    }

    @Test
    fun chargersAndConnectorsShowAsGrids() {
        // Adds a second charger type, "slow", whose CCS connector has status 3. It replaces the
        // fixture's count text so the count becomes 2.
        val slow = """"slow": [{"id": 12, "code": "000124", "type": "CCS", "name": "B", "status": 3, "power": "22", "powerIcon": 2.0,
         "tariffs": [{"name": "Energy", "price": "0.30", "unit": "€/kWh"}]}], "count": 2"""
        val station = STATION.replace("\"count\": 1", slow)
        val driver = drive("{\"replies\": {\"GET_LOCATIONS\": [\"LOAD_LOCATIONS\", [$station]]}}", "tap Plaza Mayor")
        // Prices and powers show decimal commas (0.45 becomes 0,45, 50.5 becomes 50,5), and the
        // status-3 charger gets the power2_disabled icon.
        assertShows(driver.after("tap Charge here"), "screen: LocationScreen GridTemplate \"Plaza Mayor\"",
            "item: 0,45€/kWh | 50,5 kW [power3]", "item: 0,30€/kWh | 22 kW [power2_disabled]")
        val chargerIcons = (driver.template() as GridTemplate).singleList!!.items.map { (it as GridItem).image!!.icon!!.resId }
        assertEquals(listOf(R.drawable.power3, R.drawable.power2_disabled), chargerIcons)
        // Tapping a charger item lists its connectors. After back, the slow charger's status-3
        // connector shows ccs_disabled.
        assertShows(driver.after("tap 0,45€/kWh"), "screen: ConnectorScreen GridTemplate \"Plaza Mayor\"", "item: A [ccs]")
        val icon = ((driver.template() as GridTemplate).singleList!!.items[0] as GridItem).image!!.icon!!.resId
        assertEquals(R.drawable.ccs, icon)
        assertShows(driver.after("back", "tap 0,30€/kWh"), "item: B [ccs_disabled]")
    }

    @Test
    fun connectorPaneStartsTheChargeAndWaits() {
        // START_CHARGE is answered with CHARGE_LAUNCHED so the start flow can finish.
        val driver = drive("{\"replies\": {\"START_CHARGE\": [\"CHARGE_LAUNCHED\", {}]}}",
            "tap Plaza Mayor", "tap Charge here", "tap 0,45€/kWh")
        assertShows(driver.after("tap A"), "screen: ConnectorDetailScreen PaneTemplate \"Plaza Mayor\"",
            "row: Connector | CCS: A - 50,5kW", "row: Rates | Energy: 0,45€/kWh", "action: Start charging")
        // The fixture's connector id 11 is sent, and the start screen waits in a loading state
        // with a Cancel action.
        assertShows(driver.after("tap Start charging"), "dart <- START_CHARGE {\"connectorId\":11}", "dart -> CHARGE_LAUNCHED",
            "screen: ChargeStartMessageScreen MessageTemplate \"Starting charge\"", "action: Cancel\n  loading")
        // Cancel asks Dart to stop the charge on the same connector.
        assertShows(driver.after("tap Cancel"), "dart <- STOP_CHARGE {\"connectorId\":11}")
    }

    @Test
    fun chargeByCodeChecksTheCodeThenLooksItUp() {
        val driver = drive("{}", "tap Charge")
        // An empty code and a five-character code are rejected on the car with toasts; only a
        // six-character code reaches Dart.
        assertShows(driver.after("tap Start"), "toast: Please enter a code")
        assertShows(driver.after("type 12345", "tap Start"), "toast: The code must have 6 characters")
        assertShows(driver.after("type 123456", "tap Start"), "dart <- GET_CONNECTOR_AND_LOCATION {\"connectorCode\":\"123456\"}", "loading")
    }

    @Test
    fun chargeByCodeStartsTheChargeOfTheFoundConnector() {
        // Two replies in a chain: the code lookup returns connector 11 with STATION as its
        // location, and START_CHARGE is answered too. Entering a code therefore leads straight to
        // the start screen.
        val replies = "{\"replies\": {\"GET_CONNECTOR_AND_LOCATION\": [\"LOAD_CONNECTOR_AND_LOCATION\", {\"id\": 11, \"location\": $STATION}]," +
            " \"START_CHARGE\": [\"CHARGE_LAUNCHED\", {}]}}"
        val output = drive(replies, "tap Charge").after("type 000123", "tap Start")
        assertShows(output, "dart -> LOAD_CONNECTOR_AND_LOCATION", "dart <- START_CHARGE {\"connectorId\":11}",
            "dart -> CHARGE_LAUNCHED", "screen: ChargeStartMessageScreen")
    }
}
