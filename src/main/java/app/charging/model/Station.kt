/*
 * Pairs a connector id with the location that holds that connector.
 */
package app.charging.model

class Station(val connectorId: Int?, val location: ChargingLocation)
