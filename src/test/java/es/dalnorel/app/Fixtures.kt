/*
 * Supplies the JSON that the car tests feed to the app and the helpers that run an AppDriver and
 * check its printed trace. drive() merges a test's script over a default location and a
 * GET_LOCATIONS reply built from both station texts. after() clears the trace first, so each check
 * sees only the output of its own steps.
 */
package es.dalnorel.app

import example.AppDriver
import org.json.JSONObject
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue

/**
 * Connectors are keyed by charger type next to a non-array count entry, and a stray note key is
 * included. Powers and prices use decimal points, which the parsers turn into commas.
 */
const val STATION = """{"id": 1, "name": "Plaza Mayor", "distance": "0.4 km", "latitude": 40.4155, "longitude": -3.7074,
 "type": 1, "type_name": "Own", "address": "Calle Mayor 1", "city": "Madrid", "note": "x",
 "connectors": {"fast": [{"id": 11, "code": "000123", "type": "CCS", "name": "A", "status": 1, "power": "50.5",
   "powerIcon": 3.0, "tariffs": [{"name": "Energy", "price": "0.45", "unit": "€/kWh"}]}], "count": 1}}"""

/**
 * An empty connectors object, so this station has no chargers.
 */
const val STATION2 = """{"id": 2, "name": "Atocha", "distance": "1.6 km", "latitude": 40.4066, "longitude": -3.6892,
 "type": 4, "type_name": "Org", "address": "Plaza Carlos V", "city": "Madrid", "connectors": {}}"""

/**
 * The defaults give a live-charge payload (energy "0", battery 80, duration "1h 5m"); passing
 * energy = "12.5" gives a resume payload.
 */
fun transaction(energy: String = "0", battery: Int = 80, duration: String = "1h 5m") =
    """{"transactionId": 7, "connectorId": 11, "startAt": 1, "stopAt": 0, "chargingTime": "5m", "batteryLevel": $battery,
 "totalKwh": "3 kWh", "cost": "1,20€", "energyActiveImportRegister": "$energy", "chargingSpeed": "40 km/h",
 "co2Saved": "2 kg", "treePlanted": "1", "date": "16/12/2026", "hour": "10:00", "duration": "$duration"}"""

/**
 * Starts the app on a script whose Dart side answers GET_LOCATIONS with both stations, merged with
 * the given script's keys and replies, then runs the steps.
 */
fun drive(script: String = "{}", vararg steps: String): AppDriver {
    val json = JSONObject("""{"location": [40.4168, -3.7038], "replies": {"GET_LOCATIONS": ["LOAD_LOCATIONS", [$STATION, $STATION2]]}}""")
    val extra = JSONObject(script)
    // Replies are merged one by one, so a script can add or override single Dart answers and keep
    // GET_LOCATIONS. Any other key replaces its default as a whole; for example, location null
    // removes the fix.
    extra.keys().forEach { key ->
        if (key == "replies") extra.getJSONObject(key).let { r -> r.keys().forEach { json.getJSONObject(key).put(it, r.get(it)) } }
        else json.put(key, extra.get(key))
    }
    return AppDriver(json).also { driver ->
        driver.start()
        steps.forEach(driver::step)
    }
}

/** Runs the steps and returns what they printed. */
fun AppDriver.after(vararg steps: String): String {
    // Clearing first means the result holds only these steps' output.
    lines.clear()
    steps.forEach(::step)
    return lines.joinToString("\n")
}

/**
 * Each part is a substring check, so one part can span several trace lines joined by a newline and
 * indent.
 */
fun assertShows(output: String, vararg parts: String) =
    parts.forEach { assertTrue("missing \"$it\" in:\n$output", output.contains(it)) }

fun assertLacks(output: String, vararg parts: String) =
    parts.forEach { assertFalse("unexpected \"$it\" in:\n$output", output.contains(it)) }
