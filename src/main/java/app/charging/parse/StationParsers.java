package app.charging.parse;

import app.charging.model.ChargingLocation;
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

        /**
         * Both "id" and the nested "location" object are required. A missing or non-object
         * location throws before LocationParser is reached.
         */
        public final Station parseStation(JSONObject json) throws JSONException {
            Intrinsics.checkNotNullParameter(json, "json");
            int stationId = json.getInt("id");
            LocationParser.Companion locationParser = LocationParser.Companion;
            JSONObject location = json.getJSONObject("location");
            Intrinsics.checkNotNullExpressionValue(location, "json.getJSONObject(\"location\")");
            ChargingLocation parseLocation = locationParser.parseLocation(location);
            return new Station(stationId, parseLocation);
        }

        public Parser(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
