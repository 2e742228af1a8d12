package observers

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Runs the block each time the observed lifecycle stops.
 */
class OnStopObserver(private val block: () -> Unit) : DefaultLifecycleObserver {
    override fun onStop(owner: LifecycleOwner) {
        block()
    }
}
