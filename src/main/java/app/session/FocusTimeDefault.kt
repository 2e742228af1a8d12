/*
 * Yields the current epoch millis on each call, used for focusTime's default.
 */
package app.session

internal object FocusTimeDefault : Function0<Long> by { System.currentTimeMillis() }
