/*
 * Maps one JSON object describing a finished or running charge into a ChargeSession, with each
 * field passed to the constructor in a fixed order. The static parser field is the shared instance
 * callers use.
 */
package app.charging.parse;

import app.charging.model.ChargeSession;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class TransactionParsers {

    public static final Parser parser = new Parser(null);

    public static final class Parser {
        public Parser() {}

        /**
         * All fifteen keys are required, and any missing or mistyped one throws JSONException.
         * Only ids, batteryLevel and the two timestamps are read as numbers; the rest stay as
         * received, with no decimal-comma change such as the tariff and connector parsers apply.
         */
        public final ChargeSession parseTransaction(JSONObject json) throws JSONException {
            Intrinsics.checkNotNullParameter(json, "json");
            int transactionId = json.getInt("transactionId");
            int connectorId = json.getInt("connectorId");
            double startAt = json.getDouble("startAt");
            double stopAt = json.getDouble("stopAt");
            String chargingTime = json.getString("chargingTime");
            int batteryLevel = json.getInt("batteryLevel");
            String totalKwh = json.getString("totalKwh");
            String cost = json.getString("cost");
            String energyActiveImportRegister = json.getString("energyActiveImportRegister");
            String chargingSpeed = json.getString("chargingSpeed");
            String co2Saved = json.getString("co2Saved");
            String treePlanted = json.getString("treePlanted");
            String date = json.getString("date");
            String hour = json.getString("hour");
            String duration = json.getString("duration");
            // Argument order must match the ChargeSession constructor exactly, since several
            // neighbouring parameters are all strings.
            return new ChargeSession(transactionId, connectorId, startAt, stopAt, chargingTime, batteryLevel, totalKwh, cost, energyActiveImportRegister, chargingSpeed, co2Saved, treePlanted, date, hour, duration);
        }

        public Parser(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
