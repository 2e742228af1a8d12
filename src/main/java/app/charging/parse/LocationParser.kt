/*
 * Turns JSON charging-location records into ChargingLocation objects. parseLocations walks an
 * array by index and hands each element to parseLocation. parseLocation reads the scalar fields
 * and builds one Charger per array-valued connectors entry through ConnectorDetailsParsers. Both
 * functions live in the companion, so callers never create a parser instance.
 */
package app.charging.parse

import app.charging.model.Charger
import app.charging.model.ChargingLocation
import org.json.JSONArray
import org.json.JSONObject

abstract class LocationParser {
    companion object {
        /**
         * Every field is required: a missing key or a value that can't be converted throws
         * JSONException, and the whole location fails.
         */
        fun parseLocation(json: JSONObject): ChargingLocation {
            val id = json.getInt("id")
            val name = json.getString("name")
            val distance = json.getString("distance")
            val latitude = json.getDouble("latitude")
            val longitude = json.getDouble("longitude")
            val type = json.getInt("type")
            val typeName = json.getString("type_name")
            val address = json.getString("address")
            val city = json.getString("city")

            val connectorsJSON = json.getJSONObject("connectors")

            // Connectors come out in the key iteration order of connectorsJSON. An object with no
            // array values yields an empty chargers list.
            val connectorsIterator = connectorsJSON.keys()
            val connectors = ArrayList<Charger>()
            // only array-valued entries are parsed as connectors
            while (connectorsIterator.hasNext()) {
                val key = connectorsIterator.next()
                if (connectorsJSON.get(key) is JSONArray) {
                    connectors.add(
                        ConnectorDetailsParsers.parser.parseConnectorDetails(
                            key,
                            connectorsJSON.get(key) as JSONArray
                        )
                    )
                }
            }

            return ChargingLocation(
                id = id,
                name = name,
                distance = distance,
                latitude = latitude,
                longitude = longitude,
                type = type,
                typeName = typeName,
                chargers = connectors,
                address = address,
                city = city
            )
        }

        fun parseLocations(locationsData: JSONArray): ArrayList<ChargingLocation> {
            val locations = ArrayList<ChargingLocation>()

            // An empty array gives an empty list. One failing element throws, and the locations
            // already parsed are lost.
            repeat(locationsData.length()) {
                val locationJson = locationsData.getJSONObject(it)
                val location = parseLocation(locationJson)
                locations.add(location)
            }
            return locations
        }

    }
}
