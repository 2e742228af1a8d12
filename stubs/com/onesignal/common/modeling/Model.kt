// Stand-in for OneSignal's Model: typed properties kept in memory in a map by name; nothing is
// persisted or observed.
package com.onesignal.common.modeling

open class Model {
    private val values = HashMap<String, Any?>()

    fun getLongProperty(name: String, create: (() -> Long)? = null): Long = getProperty(name, create)

    fun setLongProperty(name: String, value: Long) {
        values[name] = value
    }

    fun getStringProperty(name: String, create: (() -> String)? = null): String = getProperty(name, create)

    fun setStringProperty(name: String, value: String) {
        values[name] = value
    }

    fun getBooleanProperty(name: String, create: (() -> Boolean)? = null): Boolean = getProperty(name, create)

    fun setBooleanProperty(name: String, value: Boolean) {
        values[name] = value
    }

    // A missing value comes from create, which is stored; with no create, the read fails.
    @Suppress("UNCHECKED_CAST")
    private fun <T> getProperty(name: String, create: (() -> T)?): T {
        if (values.containsKey(name)) {
            return values[name] as T
        }
        if (create == null) {
            throw IllegalStateException("Property $name has no value")
        }
        val value = create()
        values[name] = value
        return value
    }
}
