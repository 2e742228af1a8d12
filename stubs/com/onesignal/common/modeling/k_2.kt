// Stand-in for a OneSignal single-model store (obfuscated name k_2): constructor only; the store
// is not used.
package com.onesignal.common.modeling

open class k_2(store: j_2)
