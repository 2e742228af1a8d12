/*
 * Converts JSON tariff objects, or arrays of them, into Tariff models holding a name, a price and
 * a unit. ConnectorParsers calls parseTariffs for each connector's "tariffs" array, and the static
 * parser field is the shared instance both use.
 */
package app.charging.parse;

import app.charging.model.Tariff;

import java.util.ArrayList;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class TariffParsers {

    public static final Parser parser = new Parser(null);

    public static final class Parser {
        public Parser() {
        }

        /**
         * All three keys must be present as JSON values, or JSONException is thrown.
         */
        public final Tariff parseTariff(JSONObject json) throws JSONException {
            Intrinsics.checkNotNullParameter(json, "json");
            String name = json.getString("name");
            String price = json.getString("price");
            String unit = json.getString("unit");
            Intrinsics.checkNotNullExpressionValue(price, "price");
            // show the price with a decimal comma
            String newPrice = StringsKt.replace(price, '.', ',', false);
            return new Tariff(name, newPrice, unit);
        }

        /**
         * Returns tariffs in array order, an empty list for an empty array, and stops at the first
         * element that fails to parse.
         */
        public final ArrayList parseTariffs(JSONArray tariffsData) throws JSONException {
            Intrinsics.checkNotNullParameter(tariffsData, "tariffsData");
            ArrayList tariffs = new ArrayList();
            int length = tariffsData.length();
            for (int i = 0; i < length; i++) {
                JSONObject jo = tariffsData.getJSONObject(i);
                Intrinsics.checkNotNullExpressionValue(jo, "tariffsData.getJSONObject(i)");
                tariffs.add(parseTariff(jo));
            }
            return tariffs;
        }

        public Parser(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
