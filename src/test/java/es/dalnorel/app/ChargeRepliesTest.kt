/*
 * Checks how the car screens react to charge messages pushed from Dart and which polling calls
 * they send afterwards. The messages are CHARGE_STARTED, CHARGE_UPDATED, CHARGE_FOUND and
 * CHARGE_STOPPED. Payloads come from the transaction fixture, varied by energy, battery and
 * duration. An energy of "0" leads to the live ChargingScreen and "12.5" to ChargeResumeScreen,
 * and stack sizes show where each screen lands.
 */
package es.dalnorel.app

import androidx.car.app.model.GridTemplate
import app.car.screens.ChargeResumeScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChargeRepliesTest {
    @Test
    fun chargeStartedShowsALoadingChargingScreenOnTheRoot() {
        val driver = drive("{}", "tap Plaza Mayor")
        // An empty CHARGE_STARTED payload gives a loading ChargingScreen; a stack of two means it
        // sits over the list root.
        val output = driver.after("dart CHARGE_STARTED {}")
        assertShows(output, "screen: ChargingScreen GridTemplate \"Charging\"", "action: Stop\n  loading")
        assertEquals(2, driver.screens.stackSize)
        // While loading, refresh and Stop send nothing, and the screen stays in place.
        val taps = driver.after("tap ic_baseline_refresh_24", "tap Stop", "tap Stop")
        assertShows(taps.substringAfterLast("> tap Stop"), "screen: ChargingScreen")
        assertLacks(taps, "UPDATE_CHARGE", "STOP_CHARGE")
    }

    @Test
    fun chargeUpdatedWithZeroEnergyShowsTheLiveChargeAndStopsPolling() {
        // The first update, with energy 12.5, shows the resume; the next, with energy 0, switches
        // to the live charge and ends CHECK_CHARGES polling.
        val driver = drive("{}", "dart CHARGE_UPDATED ${transaction(energy = "12.5")}")
        // Battery 0 shows as "-%", duration "0m" shows as "-m", and the Power item shows the raw
        // energy string "0".
        val output = driver.after("dart CHARGE_UPDATED ${transaction(battery = 0, duration = "0m")}", "wait 10")
        assertShows(output, "screen: ChargingScreen GridTemplate \"Charging\"", "item: Battery | -%", "item: Energy | 3 kWh",
            "item: Cost | 1,20€", "item: Time | -m", "item: Power | 0", "item: Charging speed | 40 km/h")
        assertLacks(output, "CHECK_CHARGES", "loading")
        assertShows(driver.after("dart CHARGE_UPDATED ${transaction()}"), "item: Battery | 80%", "item: Time | 1h 5m")
        // Still two screens after three updates, so updates do not keep pushing screens.
        assertEquals(2, driver.screens.stackSize)
        // Refresh on the live screen asks for the fixture's transaction 7.
        assertShows(driver.after("tap ic_baseline_refresh_24"), "dart <- UPDATE_CHARGE {\"transactionId\":7}")
        // Each item tap shows a toast; only the last output line of each tap is compared with the
        // expected explanation.
        val toasts = listOf("Battery", "Energy", "Cost", "Time", "Power", "Charging speed").map { driver.after("tap $it") }
        assertEquals(listOf("Current battery level", "Energy charged so far", "Cost of the charge so far",
            "Time since the charge started", "Power currently delivered", "Range added per hour of charging"),
            toasts.map { it.lines().last().removePrefix("toast: ") })
    }

    @Test
    fun stoppingAsksForConfirmationAndAcceptsOnce() {
        val driver = drive("{}", "dart CHARGE_UPDATED ${transaction()}", "tap Stop")
        assertShows(driver.lines.joinToString("\n"), "screen: ConfirmScreen MessageTemplate \"Stop charging?\"")
        assertShows(driver.after("tap Cancel"), "screen: ChargingScreen")
        // After Cancel, Stop opens the confirmation and Stop confirms it. Tapping the resulting
        // Stopping… action must not send STOP_CHARGE a second time.
        val output = driver.after("tap Stop", "tap Stop", "tap Stopping…")
        assertShows(output, "action: Stopping…")
        assertEquals(1, output.lines().count { it == "dart <- STOP_CHARGE {\"connectorId\":11}" })
    }

    @Test
    fun chargeUpdatedWithEnergyShowsTheResumeAndPollsUntilFound() {
        val driver = drive()
        // The resume title joins date and hour with two spaces, and within a wait of 5 the screen
        // polls CHECK_CHARGES.
        val output = driver.after("dart CHARGE_UPDATED ${transaction(energy = "12.5")}", "wait 5")
        assertShows(output, "screen: ChargeResumeScreen GridTemplate \"16/12/2026  10:00\"", "item: Battery | 80%",
            "item: Power | 12.5", "item: Duration | 1h 5m", "item: Cost | 1,20€", "item: CO2 saved | 2 kg", "item: Trees | 1",
            "action: Home", "dart <- CHECK_CHARGES")
        // CHARGE_FOUND ends the polling, so nothing follows in the next 10.
        assertLacks(driver.after("dart CHARGE_FOUND {}", "wait 10"), "CHECK_CHARGES")
        // Home goes back to a single list screen.
        assertShows(driver.after("tap Home"), "screen: ChargerListScreen")
        assertEquals(1, driver.screens.stackSize)
        // A resume screen built with a null session renders as loading.
        assertTrue((ChargeResumeScreen(driver.carContext, null).onGetTemplate() as GridTemplate).isLoading)
    }

    @Test
    fun chargeStoppedShowsTheResumeOverTheListWithAToast() {
        val driver = drive()
        // CHARGE_STOPPED pushes the resume over the list and adds a toast.
        val output = driver.after("dart CHARGE_STOPPED ${transaction(energy = "12.5")}")
        assertShows(output, "screen: ChargeResumeScreen", "toast: Charge finished. Here is your summary.")
        assertEquals(2, driver.screens.stackSize)
    }
}
