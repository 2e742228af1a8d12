/*
 * A stateless Kotlin function object that primaryConnector wraps in FunctionPredicate, so a stream
 * can check whether every connector is unusable.
 */
package app.car.util;

import app.charging.model.Connector;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Matches connectors whose status is neither 1 nor 2.
 */
public final class ConnectorFilter extends Lambda<Boolean> implements Function1<Connector, Boolean> {
    public static final ConnectorFilter INSTANCE = new ConnectorFilter();

    public ConnectorFilter() {
        super(1);
    }

    public final Boolean invoke(Connector connector) {
        Integer status = connector.getStatus();
        // A null status counts as unusable and returns true.
        if ((status == null || status.intValue() != 1) && ((status = connector.getStatus()) == null || status.intValue() != 2)) {
            return true;
        }
        return false;
    }
}
