/*
 * Turns lists of charging connectors and their codes into display strings, such as icon names,
 * power labels and price labels, and answers two device checks. A connector counts as usable when
 * its status is 1 or 2. primaryConnector applies that rule through ConnectorFilter wrapped in
 * FunctionPredicate, whose test calls back into testPredicate and invokeFilter here. Names get a
 * "_disabled" suffix when nothing is usable. The list helpers read the first element, so they
 * throw on an empty list.
 */
package app.car.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import app.charging.model.Connector;
import app.charging.model.Tariff;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.stream.Stream;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public abstract class ChargerUtils {

    // Maps a power code to the name of its icon; unknown codes get the disabled placeholder.
    public static final String powerIcon(String str) {
        String str2;
        // The switch runs on String.hashCode and each case then confirms with equals, so a
        // colliding but different string still gets the placeholder. A null code throws
        // NullPointerException here. Example: "2.0_disabled" gives "power2_disabled", and "4.0"
        // hits default and gives "no_image_disabled". The suffixed cases match the form
        // primaryConnector builds by appending "_disabled".
        switch (str.hashCode()) {
            case 48563:
                if (str.equals("1.0")) {
                    str2 = "no_image";
                    break;
                }
                str2 = "no_image_disabled";
                break;
            case 49524:
                if (str.equals("2.0")) {
                    str2 = "power2";
                    break;
                }
                str2 = "no_image_disabled";
                break;
            case 50485:
                if (str.equals("3.0")) {
                    str2 = "power3";
                    break;
                }
                str2 = "no_image_disabled";
                break;
            case 493447048:
                if (str.equals("1.0_disabled")) {
                    str2 = "no_image_disabled";
                    break;
                }
                str2 = "no_image_disabled";
                break;
            case 622529767:
                if (str.equals("2.0_disabled")) {
                    str2 = "power2_disabled";
                    break;
                }
                str2 = "no_image_disabled";
                break;
            case 751612486:
                if (str.equals("3.0_disabled")) {
                    str2 = "power3_disabled";
                    break;
                }
                str2 = "no_image_disabled";
                break;
            default:
                str2 = "no_image_disabled";
                break;
        }
        return str2;
    }

    /**
     * Labels the first connector's power, so "22" gives "22 kW". An empty list makes first throw
     * NoSuchElementException, and a null power fails checkNotNull, so callers must pass a
     * non-empty list whose first connector has a power.
     */
    public static final String powerLabel(ArrayList<Connector> arrayList) {
        Connector connector = CollectionsKt.first(arrayList);
        String power = connector.getPower();
        Intrinsics.checkNotNull(power);
        return String.format("%s kW", power);
    }

    // Returns the power code of the first connector with status 1 or 2, otherwise the first connector's power code marked as disabled.
    // Before API 24 only status 1 is taken into account.
    public static final String primaryConnector(ArrayList<Connector> arrayList) {
        Connector primary = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Stream stream = arrayList.stream();
            // allMatch with ConnectorFilter is true only when no connector has status 1 or 2. That
            // includes an empty list, whose first() call below then throws. When it is false, the
            // loop below must find a usable connector, which is why checkNotNull cannot fail
            // there.
            if (!stream.allMatch(new FunctionPredicate(ConnectorFilter.INSTANCE))) {
                Iterator<Connector> it = arrayList.iterator();
                while (it.hasNext()) {
                    Connector connector = it.next();
                    Integer status = connector.getStatus();
                    // A null status counts as unusable. Example: statuses [3, 2, 1] select the
                    // second connector, while the pre-API-24 path below selects the third.
                    if ((status == null || status.intValue() != 1) && ((status = connector.getStatus()) == null || status.intValue() != 2)) {
                        continue;
                    }
                    primary = connector;
                    break;
                }
                Intrinsics.checkNotNull(primary);
                // String.valueOf turns a null icon into the text "null" rather than throwing.
                return String.valueOf(primary.getPowerIcon());
            }
            return CollectionsKt.first(arrayList).getPowerIcon() + "_disabled";
        }
        for (Connector t : arrayList) {
            Integer status2 = t.getStatus();
            if (status2 == null || status2.intValue() != 1) {
                continue;
            }
            // This runs only once the outer loop has seen a status-1 connector, so it finds that
            // same first match.
            Iterator<Connector> it2 = arrayList.iterator();
            while (it2.hasNext()) {
                Connector next = it2.next();
                Integer status3 = next.getStatus();
                if (status3 != null && status3.intValue() == 1) {
                    primary = next;
                    break;
                }
            }
            Intrinsics.checkNotNull(primary);
            return String.valueOf(primary.getPowerIcon());
        }
        // Reached when no connector has status 1, so a list with only status-2 connectors ends up
        // disabled here, unlike the newer path. An empty list throws.
        return CollectionsKt.first(arrayList).getPowerIcon() + "_disabled";
    }

    /**
     * Reads the first tariff of the first connector, and an empty connector or tariff list makes
     * first throw.
     */
    public static final String connectorTitle(ArrayList<Connector> arrayList) {
        Tariff tariff = CollectionsKt.first(CollectionsKt.first(arrayList).getTariffs());
        String value = tariff.getPrice();
        // Throws if the tariff has no price. Price "0.30" with unit "/kWh" gives "0.30/kWh". A
        // null unit appends "null".
        Intrinsics.checkNotNull(value);
        return value + tariff.getUnit();
    }

    public static final boolean isNotAutomotive(Context context) {
        // True when the device does not declare the automotive system feature.
        return !context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_AUTOMOTIVE);
    }

    public static final boolean hasFineLocationPermission(Context context) {
        // Checks only the current grant state and does not request the permission, so callers must
        // ask for it separately when this returns false.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    // Image name for a connector type; statuses other than 1 and 2 get the "_disabled" variant.
    public static final String connectorImageName(String type, int status) {
        String str;
        // The null guard is needed because a switch on a null String throws NullPointerException.
        // Null and unlisted types both fall through to the "no_image" base name. Example:
        // ("TYPE2", 3) gives "type2_disabled", ("TESLA_S", 1) gives "tesla", and (null, 2) gives
        // "no_image".
        if (type != null) {
            switch (type) {
                case "CCS":
                    StringBuilder sb = new StringBuilder();
                    sb.append("ccs");
                    if (status == 1 || status == 2) {
                        str = "";
                    } else {
                        str = "_disabled";
                    }
                    sb.append(str);
                    return sb.toString();
                case "CHADEMO":
                    StringBuilder sb2 = new StringBuilder();
                    sb2.append("chademo");
                    if (status == 1 || status == 2) {
                        str = "";
                    } else {
                        str = "_disabled";
                    }
                    sb2.append(str);
                    return sb2.toString();
                case "SCHUKO":
                    StringBuilder sb3 = new StringBuilder();
                    sb3.append("schuko");
                    if (status == 1 || status == 2) {
                        str = "";
                    } else {
                        str = "_disabled";
                    }
                    sb3.append(str);
                    return sb3.toString();
                case "TESLA_S":
                    StringBuilder sb4 = new StringBuilder();
                    sb4.append("tesla");
                    if (status == 1 || status == 2) {
                        str = "";
                    } else {
                        str = "_disabled";
                    }
                    sb4.append(str);
                    return sb4.toString();
                case "TYPE1":
                    StringBuilder sb5 = new StringBuilder();
                    sb5.append("type1");
                    if (status == 1 || status == 2) {
                        str = "";
                    } else {
                        str = "_disabled";
                    }
                    sb5.append(str);
                    return sb5.toString();
                case "TYPE2":
                    StringBuilder sb6 = new StringBuilder();
                    sb6.append("type2");
                    if (status == 1 || status == 2) {
                        str = "";
                    } else {
                        str = "_disabled";
                    }
                    sb6.append(str);
                    return sb6.toString();
            }
        }
        StringBuilder sb7 = new StringBuilder();
        sb7.append("no_image");
        sb7.append((status == 1 || status == 2) ? "" : "_disabled");
        return sb7.toString();
    }

    /**
     * Entry point for FunctionPredicate.test, which forwards every element here.
     */
    public static boolean testPredicate(Function1 function, Object o) {
        return invokeFilter(function, o);
    }

    public static final boolean invokeFilter(Function1 function, Object o) {
        // The cast unboxes the function's Boolean result, so a function returning null throws
        // NullPointerException.
        return (Boolean) function.invoke(o);
    }
}
