package app.session;

import app.prefs.PreferenceStore;

import com.onesignal.common.modeling.j_2;
import com.onesignal.common.modeling.k_2;

import kotlin.jvm.internal.Intrinsics;

/**
 * The null check on prefs runs only after the superclass is built, because super must come first.
 */
public class SessionModel2 extends k_2 {
    public SessionModel2(PreferenceStore prefs) {
        super(new j_2(SessionModelFactory.INSTANCE, "session", prefs));
        Intrinsics.checkNotNullParameter(prefs, "prefs");
    }
}
