/*
 * One charging site with its coordinates, address and chargers; every field except chargers may be
 * null.
 */
package app.charging.model

class ChargingLocation(
    val id: Int?,
    val name: String?,
    val distance: String?,
    val latitude: Double?,
    val longitude: Double?,
    val type: Int?,
    val typeName: String?,
    val chargers: ArrayList<Charger>,
    val address: String?,
    val city: String?
)
