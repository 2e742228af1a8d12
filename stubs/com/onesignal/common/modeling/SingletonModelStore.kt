// Stand-in for OneSignal's SingletonModelStore: constructor only; the store is not used.
package com.onesignal.common.modeling

open class SingletonModelStore(store: SimpleModelStore)
