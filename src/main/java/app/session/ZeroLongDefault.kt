/*
 * Constant 0L supplier, passed as SessionModel's activeDuration default.
 */
package app.session

internal object ZeroLongDefault : Function0<Long> by { 0L }
