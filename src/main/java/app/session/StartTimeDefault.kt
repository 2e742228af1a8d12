/*
 * Default for startTime, reading System.currentTimeMillis() fresh each time it is invoked.
 */
package app.session

internal object StartTimeDefault : Function0<Long> by { System.currentTimeMillis() }
