/*
 * Reads a station JSON object into a Station built from its integer "id" and a nested "location"
 * object. The location is parsed by the companion of LocationParser, and the static parser field
 * is the shared instance.
 */
package app.charging.parse;

import app.charging.model.Station;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class StationParsers {

    public static final Parser parser = new Parser(null);

    public static final class Parser {
        public Parser() {
        }

        public final Station parseStation(JSONObject json) throws JSONException {
            Intrinsics.checkNotNullParameter(json, "json");
            int connectorId = json.getInt("id");
            JSONObject location = json.getJSONObject("location");
            Intrinsics.checkNotNullExpressionValue(location, "json.getJSONObject(\"location\")");
            // Both keys are required, so if either is missing or mistyped, JSONException is thrown
            // before any Station is built.
            return new Station(connectorId, LocationParser.Companion.parseLocation(location));
        }

        public Parser(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
