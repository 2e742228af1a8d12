/*
 * Checks the jobs the Dart side asks of the phone app and what the car shows as a result. These
 * cover the locale request at start and a later switch, and the settings intent that depends on
 * the manufacturer. They also cover error and timer messages that pop to the root, closing the
 * activity, and the connector platform view.
 */
package es.dalnorel.app

import androidx.car.app.model.Action
import androidx.car.app.model.MessageTemplate
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PhoneJobsTest {
    @Test
    fun startAsksForTheLanguage() {
        // GET_LOCALE is the very first message sent after start.
        assertEquals("dart <- GET_LOCALE", drive().lines.first())
    }

    @Test
    fun setLocaleSwitchesTheCarTexts() {
        val driver = drive()
        assertShows(driver.lines.joinToString("\n"), "\"Nearby chargers\"")
        // After SET_LOCALE with "es", the code screen's title comes out in Spanish.
        val output = driver.after("dart SET_LOCALE {\"locale\": \"es\"}", "tap Charge")
        assertShows(output, "screen: ChargeCodeScreen SignInTemplate \"Cargar con código\"")
    }

    @Test
    fun sendUserToSettingsOpensMiuiPermissionsOnlyOnXiaomi() {
        // Only the Xiaomi manufacturer produces the MIUI permission editor intent; with Pixel no
        // intent line appears.
        val xiaomi = drive("{\"manufacturer\": \"Xiaomi\"}").after("dart SEND_USER_TO_SETTINGS {}")
        assertShows(xiaomi, "intent: miui.intent.action.APP_PERM_EDITOR com.miui.permcenter.permissions.PermissionsEditorActivity")
        val other = drive("{\"manufacturer\": \"Pixel\"}").after("dart SEND_USER_TO_SETTINGS {}")
        assertLacks(other, "intent:")
    }

    @Test
    fun showErrorPopsToTheRootAndShowsTheMessage() {
        val driver = drive("{}", "tap Plaza Mayor")
        val output = driver.after("dart SHOW_ERROR {\"message\": \"Charger offline\"}")
        // SHOW_ERROR replaces the station screen with a StartupScreen message that has a back
        // header, so the stack stays at two and back returns to the list.
        assertShows(output, "screen: StartupScreen MessageTemplate", "message: Charger offline")
        assertEquals(2, driver.screens.stackSize)
        assertEquals(Action.BACK, (driver.template() as MessageTemplate).headerAction)
        assertShows(driver.after("back"), "screen: ChargerListScreen")
    }

    @Test
    fun startTimerPopsToTheRoot() {
        val driver = drive("{}", "tap Plaza Mayor", "tap Charge here")
        // START_TIMER pops from two pushed screens down to the single root.
        assertShows(driver.after("dart START_TIMER {}"), "screen: ChargerListScreen")
        assertEquals(1, driver.screens.stackSize)
    }

    @Test
    fun closingTheActivityFinishesTheCarAppAndStopsChargePolling() {
        val driver = drive("{}", "dart CHARGE_UPDATED ${transaction(energy = "12.5")}")
        assertShows(driver.after("wait 5"), "dart <- CHECK_CHARGES")
        // Closing the activity finishes the car app, and no CHECK_CHARGES follows in the next 10.
        val output = driver.after("close", "wait 10")
        assertShows(output, "car app finished")
        assertLacks(output, "CHECK_CHARGES")
    }

    @Test
    fun connectorViewShowsTheConnectorOfItsCreationParams() {
        // The view step builds a ConnectorView from these params; power "50" shows as "50kW".
        val output = drive().after("view {\"type\": \"CCS\", \"name\": \"A\", \"power\": \"50\"}")
        assertEquals("view: CCS: A - 50kW", output.lines().last())
    }
}
