// Stand-in for a OneSignal model store (obfuscated name j_2): constructor only; nothing is stored
// or read.
package com.onesignal.common.modeling

import app.prefs.PreferenceStore

open class j_2(factory: Function0<*>, name: String, prefs: PreferenceStore)
