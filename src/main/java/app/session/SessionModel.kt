package app.session

import com.onesignal.common.modeling.Model

/**
 * Property name strings are the storage keys; renaming one makes existing stored values unreadable
 * under the new name.
 */
class SessionModel : Model() {
    // the time in millis since epoch at which the session was started, defaulting to now
    var startTime: Long
        get() = getLongProperty("startTime", StartTimeDefault)
        set(value) {
            setLongProperty("startTime", value)
        }

    // the active duration in millis, defaulting to 0
    var activeDuration: Long
        get() = getLongProperty("activeDuration", ZeroLongDefault)
        set(value) {
            setLongProperty("activeDuration", value)
        }

    // focus time in millis since epoch, defaulting to now
    var focusTime: Long
        get() = getLongProperty("focusTime", FocusTimeDefault)
        set(value) {
            setLongProperty("focusTime", value)
        }

    // the unique identifier for this session
    var sessionId: String
        get() = getStringProperty("sessionId")
        set(value) {
            setStringProperty("sessionId", value)
        }

    // Control if current session model values are valid
    var isValid: Boolean
        get() = getBooleanProperty("isValid", FalseDefault)
        set(value) {
            setBooleanProperty("isValid", value)
        }
}
