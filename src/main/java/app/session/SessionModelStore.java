/*
 * Wraps a simple model store named "session", built from SessionModelFactory.INSTANCE and the
 * given preferences, in a singleton model store.
 */
package app.session;

import app.prefs.PreferenceStore;

import com.onesignal.common.modeling.SimpleModelStore;
import com.onesignal.common.modeling.SingletonModelStore;

import kotlin.jvm.internal.Intrinsics;

public class SessionModelStore extends SingletonModelStore {
    public SessionModelStore(PreferenceStore prefs) {
        super(new SimpleModelStore(SessionModelFactory.INSTANCE, "session", prefs));
        // Java requires super first, so a null prefs reaches SimpleModelStore before this check
        // rejects it.
        Intrinsics.checkNotNullParameter(prefs, "prefs");
    }
}
