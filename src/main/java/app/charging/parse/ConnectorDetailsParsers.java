/*
 * Builds a Charger from a type string and a JSON array of connector objects by handing the array
 * to the shared ConnectorParsers parser. The static parser field is the only shown entry point,
 * created through the marker constructor that just delegates to the no-argument one.
 */
package app.charging.parse;

import app.charging.model.Charger;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class ConnectorDetailsParsers {

    public static final Parser parser = new Parser(null);

    public static final class Parser {
        public Parser() {}

        public final Charger parseConnectorDetails(String type, JSONArray connectorDetails) throws JSONException {
            Intrinsics.checkNotNullParameter(type, "type");
            Intrinsics.checkNotNullParameter(connectorDetails, "connectorDetails");
            return new Charger(type, ConnectorParsers.parser.parseConnectors(connectorDetails));
        }

        public Parser(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
