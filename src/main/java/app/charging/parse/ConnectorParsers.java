/*
 * Turns JSON connector objects into Connector models, one by one or a whole array at a time. Each
 * connector's nested tariffs array goes on to the shared TariffParsers parser, so parsing one
 * connector also parses all of its tariffs. The code and power strings are reshaped for display
 * before the model is built.
 */
package app.charging.parse;

import app.charging.model.Connector;

import java.util.ArrayList;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ConnectorParsers {

    public static final Parser parser = new Parser(null);

    public static final class Parser {
        public Parser() {
        }

        /**
         * Every listed key is required: a missing key or a value of the wrong type throws
         * JSONException, and no partial Connector is returned.
         */
        public final Connector parseConnector(JSONObject json) throws JSONException {
            Intrinsics.checkNotNullParameter(json, "json");
            int id = json.getInt("id");
            String code = json.getString("code");
            Intrinsics.checkNotNullExpressionValue(code, "json.getString(\"code\")");
            // drop leading zeros from the connector code
            String codeC = StringsKt.trimStart(code, '0');
            String type = json.getString("type");
            String name = json.getString("name");
            int status = json.getInt("status");
            String power = json.getString("power");
            double powerIcon = json.getDouble("powerIcon");
            JSONArray connectorTariffs = json.getJSONArray("tariffs");
            Intrinsics.checkNotNullExpressionValue(power, "power");
            // show the power with a decimal comma
            String newFormatPower = StringsKt.replace(power, '.', ',', false);
            Intrinsics.checkNotNullExpressionValue(connectorTariffs, "connectorTariffs");
            return new Connector(Integer.valueOf(id), codeC, type, name, Integer.valueOf(status), newFormatPower, Double.valueOf(powerIcon), TariffParsers.parser.parseTariffs(connectorTariffs));
        }

        /**
         * Keeps the array's order and gives an empty list for an empty array; if any element is
         * not an object or fails in parseConnector, the exception ends the whole call.
         */
        public final ArrayList parseConnectors(JSONArray connectorsData) throws JSONException {
            Intrinsics.checkNotNullParameter(connectorsData, "connectorsData");
            ArrayList connectors = new ArrayList();
            int length = connectorsData.length();
            for (int i = 0; i < length; i++) {
                JSONObject jo = connectorsData.getJSONObject(i);
                Intrinsics.checkNotNullExpressionValue(jo, "connectorsData.getJSONObject(i)");
                connectors.add(parseConnector(jo));
            }
            return connectors;
        }

        public Parser(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
