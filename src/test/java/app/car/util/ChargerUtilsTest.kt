/*
 * Runs ChargerUtils' icon and label helpers under Robolectric so drawable ids can be looked up.
 * The tests pin how connector type and status map to image names and how power codes map to power
 * icons. They also pin which connector sets the primary power code and which one gives the label
 * and title.
 */
package app.car.util

import app.charging.model.Connector
import app.charging.model.Tariff
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ChargerUtilsTest {
    /**
     * Builds a connector with fixed id 1, code "1" and name "A"; power defaults to "22" and
     * powerIcon to 2.0.
     */
    private fun connector(type: String?, status: Int?, power: String? = "22", tariffs: ArrayList<Tariff>? = null, powerIcon: Double? = 2.0) =
        Connector(1, "1", type, "A", status, power, powerIcon, tariffs)

    @Test
    fun connectorImageNameByTypeAndStatus() {
        // The type match is case-sensitive: lower-case "ccs" and a null type both give no_image,
        // and TESLA_S maps to tesla.
        val types = mapOf("CCS" to "ccs", "CHADEMO" to "chademo", "SCHUKO" to "schuko", "TESLA_S" to "tesla",
            "TYPE1" to "type1", "TYPE2" to "type2", "ccs" to "no_image", null to "no_image")
        for ((type, image) in types) {
            assertEquals(image, ChargerUtils.connectorImageName(type, 1))
            assertEquals(image, ChargerUtils.connectorImageName(type, 2))
            // Statuses 1 and 2 keep the plain name, while status 3 appends _disabled.
            assertEquals(image + "_disabled", ChargerUtils.connectorImageName(type, 3))
        }
    }

    @Test
    fun powerIconByCodeWithItsFallback() {
        // Codes 2.0 and 3.0 map to power2 and power3, and 1.0 maps to no_image. An unknown code
        // such as 4.0 or CCS falls back to no_image_disabled.
        val icons = mapOf("1.0" to "no_image", "2.0" to "power2", "3.0" to "power3", "1.0_disabled" to "no_image_disabled",
            "2.0_disabled" to "power2_disabled", "3.0_disabled" to "power3_disabled", "4.0" to "no_image_disabled", "CCS" to "no_image_disabled")
        icons.forEach { (code, icon) -> assertEquals(icon, ChargerUtils.powerIcon(code)) }
    }

    @Test
    fun everyIconNameIsADrawable() {
        val app = RuntimeEnvironment.getApplication()
        val names = listOf("CCS", "CHADEMO", "SCHUKO", "TESLA_S", "TYPE1", "TYPE2", null).flatMap {
            listOf(ChargerUtils.connectorImageName(it, 1), ChargerUtils.connectorImageName(it, 0))
        } + listOf("1.0", "2.0", "3.0", "2.0_disabled", "3.0_disabled", "x").map { ChargerUtils.powerIcon(it) }
        // getIdentifier returns 0 for a missing resource, so every produced name, including those
        // for status 0 and code "x", must be an existing drawable.
        names.forEach { assertNotEquals(it, 0, app.resources.getIdentifier(it, "drawable", app.packageName)) }
    }

    @Test
    fun primaryConnectorGivesThePowerCodeOfAnUsableOne() {
        // The status-3 CCS is set aside, and the result is the TYPE2's "3.0", not the SCHUKO's
        // 2.0.
        val connectors = arrayListOf(connector("CCS", 3, powerIcon = 1.0), connector("TYPE2", 2, powerIcon = 3.0), connector("SCHUKO", 1))
        assertEquals("3.0", ChargerUtils.primaryConnector(connectors))
        // When no connector is usable (status 3 and a null status), the result is the first
        // connector's code with _disabled added.
        assertEquals("3.0_disabled", ChargerUtils.primaryConnector(arrayListOf(connector("CCS", 3, powerIcon = 3.0), connector("TYPE2", null))))
    }

    @Test
    fun labelAndTitleComeFromTheFirstConnector() {
        val tariffs = arrayListOf(Tariff("Energy", "0,30", "/kWh"), Tariff("Time", "0,05", "/min"))
        val connectors = arrayListOf(connector("CCS", 1, "50,5", tariffs), connector("TYPE2", 1, "22"))
        // Only the first connector counts. Its power "50,5" gets " kW" appended, and its first
        // tariff's price and unit are joined with no space.
        assertEquals("50,5 kW", ChargerUtils.powerLabel(connectors))
        assertEquals("0,30/kWh", ChargerUtils.connectorTitle(connectors))
    }
}
