/*
 * One plug of a charger; every field, tariffs included, may be null.
 */
package app.charging.model

class Connector(
    val id: Int?,
    val code: String?,
    val type: String?,
    val name: String?,
    val status: Int?,
    val power: String?,
    val powerIcon: Double?,
    val tariffs: ArrayList<Tariff>?
)
