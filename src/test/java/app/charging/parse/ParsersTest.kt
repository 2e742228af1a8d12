/*
 * Feeds the fixture JSON to the location, station, tariff and transaction parsers and checks each
 * model field. This includes the number formatting the parsers apply. The tests also pin that a
 * missing required key raises JSONException rather than giving a null field.
 */
package app.charging.parse

import es.dalnorel.app.STATION
import es.dalnorel.app.STATION2
import es.dalnorel.app.transaction
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ParsersTest {
    @Test
    fun parsesTheRepliesIntoModels() {
        val locations = LocationParser.parseLocations(JSONArray("[$STATION, $STATION2]"))
        // Locations come back in array order.
        assertEquals(listOf("Plaza Mayor", "Atocha"), locations.map { it.name })
        val station = locations[0]
        assertEquals(listOf(1, 40.4155, -3.7074, "Calle Mayor 1", "Madrid"),
            listOf(station.type, station.latitude, station.longitude, station.address, station.city))
        // STATION has one charger type holding one connector; the non-array count entry yields no
        // charger.
        val connector = station.chargers.single().connectors.single()
        assertEquals(listOf(11, "CCS", "A", 1), listOf(connector.id, connector.type, connector.name, connector.status))
        assertEquals("Energy", connector.tariffs!!.single().name)

        // A station reply carries the connector id in its id key and wraps the full location.
        val found = StationParsers.parser.parseStation(JSONObject("{\"id\": 11, \"location\": $STATION}"))
        assertEquals(11, found.connectorId)
        assertEquals("Plaza Mayor", found.location.name)

        // Transaction strings pass through unchanged; energy "12.5" comes back as text from
        // power() and as 12.5 from energy().
        val session = TransactionParsers.parser.parseTransaction(JSONObject(transaction(energy = "12.5")))
        assertEquals(listOf(7, 11, 80, "3 kWh", "2 kg", "1", "16/12/2026", "10:00", "40 km/h", "12.5"),
            listOf(session.transactionId(), session.connectorId(), session.batteryLevel(), session.chargedEnergy(),
                session.co2(), session.ecology(), session.title(), session.subtitle(), session.speed(), session.power()))
        assertEquals(12.5, session.energy()!!, 0.0)
    }

    @Test
    fun formatsPowerPriceAndCodeAndKeepsOnlyArrayConnectorEntries() {
        val charger = LocationParser.parseLocation(JSONObject(STATION)).chargers.single()
        assertEquals("fast", charger.type)
        val connector = charger.connectors.single()
        // The code "000123" loses its leading zeros and becomes "123".
        assertEquals("123", connector.code)
        // Decimal points become commas: power 50.5 gives "50,5" and price 0.45 gives "0,45", while
        // the unit is kept as is.
        assertEquals("50,5", connector.power)
        assertEquals("0,45", connector.tariffs!!.single().price)
        assertEquals("€/kWh", connector.tariffs!!.single().unit)
    }

    @Test
    fun aMissingKeyThrows() {
        // Removing city makes parseLocation throw, whereas STATION's extra note key is simply
        // ignored.
        assertThrows(JSONException::class.java) { LocationParser.parseLocation(JSONObject(STATION).apply { remove("city") }) }
        assertThrows(JSONException::class.java) { StationParsers.parser.parseStation(JSONObject("{\"id\": 11}")) }
        // A tariff without a price key throws.
        assertThrows(JSONException::class.java) { TariffParsers.parser.parseTariff(JSONObject("{\"name\": \"Energy\", \"unit\": \"€\"}")) }
        assertThrows(JSONException::class.java) {
            // A transaction without duration throws.
            TransactionParsers.parser.parseTransaction(JSONObject(transaction()).apply { remove("duration") })
        }
    }
}
