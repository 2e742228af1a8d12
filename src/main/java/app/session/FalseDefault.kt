/*
 * Lambda-backed supplier returning false, passed as SessionModel's isValid default.
 */
package app.session

internal object FalseDefault : Function0<Boolean> by { false }
