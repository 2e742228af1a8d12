package app.activity

import android.app.Activity

/**
 * Holds the phone activity that the car screens reach; null until MainActivity is created.
 */
object ActivityAccess {
    var activity: Activity? = null
}
