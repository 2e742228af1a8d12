// Stand-in for OneSignal's SimpleModelStore: constructor only; nothing is stored or read.
package com.onesignal.common.modeling

import app.prefs.PreferenceStore

open class SimpleModelStore(factory: Function0<*>, name: String, prefs: PreferenceStore)
