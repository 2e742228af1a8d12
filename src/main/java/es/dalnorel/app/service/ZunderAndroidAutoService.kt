/*
 * Caches the last parsed locations and the list screen it built. Locations from a LOAD_LOCATIONS
 * start command therefore reach both a screen already showing and any screen a later session
 * creates. Each new car session checks fine location permission first, then builds the list from
 * the cache and registers it with MainActivity when that activity is reachable. The nested Parser,
 * shared through the companion, forwards station and transaction JSON to the parser objects.
 */
package es.dalnorel.app.service

import android.content.Intent
import androidx.car.app.CarAppService
import androidx.car.app.Screen
import androidx.car.app.Session
import androidx.car.app.validation.HostValidator
import app.activity.ActivityAccess
import app.car.screens.ChargerListScreen
import app.car.screens.PermissionErrorScreen
import app.car.util.ChargerUtils
import app.charging.model.ChargeSession
import app.charging.model.ChargingLocation
import app.charging.model.Station
import app.charging.parse.LocationParser
import app.charging.parse.StationParsers
import app.charging.parse.TransactionParsers
import es.dalnorel.app.MainActivity
import org.json.JSONArray
import org.json.JSONObject

/**
 * The car app's start: its session shows the nearby list, or the permission error when location
 * is not granted. MainActivity hands it the locations that the Dart side loads.
 */
class ZunderAndroidAutoService : CarAppService() {
    /**
     * Null until the first LOAD_LOCATIONS command. It is kept across sessions, so a later
     * onCreateScreen starts with data.
     */
    private var locations: ArrayList<ChargingLocation>? = null
    /**
     * Assigned only when a list screen is built. While it is null, incoming locations are cached
     * and not shown.
     */
    private var mainScreen: ChargerListScreen? = null

    override fun createHostValidator(): HostValidator = HostValidator.ALLOW_ALL_HOSTS_VALIDATOR

    override fun onCreateSession(): Session = object : Session() {
        override fun onCreateScreen(intent: Intent): Screen {
            // Checked before anything else, so without fine location no list screen is made and
            // mainScreen keeps its earlier value.
            if (!ChargerUtils.hasFineLocationPermission(carContext)) {
                return PermissionErrorScreen(carContext)
            }
            // The third argument is false for a null or empty cache and true when at least one
            // location is cached.
            val screen = ChargerListScreen(carContext, locations, !locations.isNullOrEmpty())
            mainScreen = screen
            // Without a reachable activity the list pushes StartupScreen, which hands these over later.
            (ActivityAccess.activity as? MainActivity)?.let {
                it.attachCarContext(carContext)
                it.setMainScreen(screen)
            }
            return screen
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // The params extra must hold JSON array text; malformed text makes the JSONArray
        // constructor throw JSONException.
        if (intent?.action == "LOAD_LOCATIONS") {
            val loaded = LocationParser.parseLocations(JSONArray(intent.getStringExtra("params")))
            locations = loaded
            // Updates a list screen that is already showing; the cache set above serves screens
            // made later.
            mainScreen?.setLocationsData(loaded)
        }
        // START_NOT_STICKY means the system does not recreate the service just to repeat this
        // command after killing it.
        return START_NOT_STICKY
    }

    companion object {
        /**
         * One Parser instance, created along with the companion.
         */
        val parser = Parser()
    }

    /**
     * Holds no state; each method hands the JSON to the matching parser object and returns its
     * model.
     */
    class Parser {
        fun station(json: JSONObject): Station = StationParsers.parser.parseStation(json)

        fun session(json: JSONObject): ChargeSession = TransactionParsers.parser.parseTransaction(json)
    }
}
