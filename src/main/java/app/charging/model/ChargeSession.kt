/*
 * Holds one charge transaction whose fields are private and readable only through the accessor
 * functions. Several accessors use other names: date is read as title, hour as subtitle,
 * treePlanted as ecology, totalKwh as chargedEnergy. energy() is the one value that is derived
 * rather than passed through.
 */
package app.charging.model

/**
 * One charge transaction as TransactionParsers reads it; the screens read it through the
 * functions below.
 */
class ChargeSession(
    private val transactionId: Int?,
    private val connectorId: Int?,
    startAt: Double?,
    stopAt: Double?,
    chargingTime: String?,
    private val batteryLevel: Int?,
    private val totalKwh: String?,
    private val cost: String?,
    private val energyActiveImportRegister: String?,
    private val chargingSpeed: String?,
    private val co2Saved: String?,
    private val treePlanted: String?,
    private val date: String?,
    private val hour: String?,
    private val duration: String?
) {
    fun transactionId() = transactionId
    fun connectorId() = connectorId
    fun batteryLevel() = batteryLevel
    fun duration() = duration
    fun cost() = cost
    fun chargedEnergy() = totalKwh
    fun co2() = co2Saved
    fun ecology() = treePlanted
    fun title() = date
    fun subtitle() = hour
    fun speed() = chargingSpeed
    fun power() = energyActiveImportRegister
    fun energy() = energyActiveImportRegister?.toDouble()
}
