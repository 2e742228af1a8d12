/*
 * A Kotlin zero-argument function whose invoke builds a new SessionModel on each call, with
 * INSTANCE as the shared, stateless supplier.
 */
package app.session;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class SessionModelFactory extends Lambda implements Function0 {
    public static final SessionModelFactory INSTANCE = new SessionModelFactory();

    public SessionModelFactory() {
        super(0);
    }

    @Override
    public final SessionModel invoke() {
        return new SessionModel();
    }
}
