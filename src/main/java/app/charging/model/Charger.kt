/*
 * Groups the connectors of one charger type at a location, for example "fast".
 */
package app.charging.model

class Charger(val type: String, val connectors: ArrayList<Connector>)
