/*
 * Shows a map screen for one charging station: the station appears as a marker, there are rows to
 * open its details, start navigation or go back, and an action strip starts a charge. A lifecycle
 * observer starts fused location updates when the screen is created and removes the same callback
 * when it is destroyed, keeping the newest fix in lastLocation. Screen changes run through
 * screenManager on the main thread, then pass the manager, and for charging the new code screen,
 * to the MainActivity held by ActivityAccess. Strings come from the activity's locale resources,
 * reloaded on every build, with the car context as fallback.
 */
package app.car.screens

import android.content.Intent
import android.content.res.Resources
import android.location.Location
import android.net.Uri
import androidx.car.app.CarContext
import androidx.car.app.Screen
import androidx.car.app.model.Action
import androidx.car.app.model.ActionStrip
import androidx.car.app.model.CarIcon
import androidx.car.app.model.CarLocation
import androidx.car.app.model.ItemList
import androidx.car.app.model.Metadata
import androidx.car.app.model.Place
import androidx.car.app.model.PlaceListMapTemplate
import androidx.car.app.model.PlaceMarker
import androidx.car.app.model.Row
import androidx.car.app.model.Template
import androidx.core.graphics.drawable.IconCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import app.charging.model.ChargingLocation
import es.dalnorel.app.MainActivity
import es.dalnorel.app.R
import app.activity.ActivityAccess
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class NearbyStationsScreen (carContext: CarContext, private val station: ChargingLocation) : Screen(carContext) {

    private var resources: Resources? =((ActivityAccess.activity as MainActivity).getLocaleResources())

    /**
     * A nested class holding the screen reference, so it can read and write the screen's private
     * lastLocation and locationCallback.
     */
    private class StationLocationObserver(private val carContext: CarContext, private val screen: NearbyStationsScreen) : DefaultLifecycleObserver {

        override fun onCreate(owner: LifecycleOwner) {
            // Initialize the location client
            val locationClient = LocationServices.getFusedLocationProviderClient(carContext)

            // Use the last known location and redraw the screen
            locationClient.lastLocation.addOnSuccessListener { location ->
                screen.lastLocation = location
                // The cached fix can arrive after the first template is drawn, so invalidate asks
                // the host to call onGetTemplate again; the success value can be null when no
                // location is cached.
                screen.invalidate()
            }

            // Set up a location request
            val locationRequest = LocationRequest.create().apply {
                priority = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY
                // Asks for updates every 30000 ms, that is every 30 seconds, at balanced power
                // accuracy.
                interval = 30000
            }

            // Register the callback to receive location updates
            locationClient.requestLocationUpdates(locationRequest, screen.locationCallback, null)

        }

        // Removal is keyed on the callback object, so it must be the same screen.locationCallback
        // that was registered in onCreate.
        override fun onDestroy(owner: LifecycleOwner) {
            // Stop requesting location updates
            val locationClient = LocationServices.getFusedLocationProviderClient(carContext)
            // Remove the location updates callback
            locationClient.removeLocationUpdates(screen.locationCallback)
        }
    }
    private val locationObserver = StationLocationObserver(carContext, this)

    private var lastLocation: Location? = null
    /**
     * Stores the last non-null location of each batch, in list order; it does not call invalidate,
     * so the drawn template changes only on a later rebuild.
     */
    private val locationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult) {
            locationResult.locations.forEach { location ->
                if (location != null) {
                    lastLocation = location
                }
            }
        }
    }

    /**
     * Runs after the property initializers above, so locationCallback already exists when
     * addObserver is called, which can deliver onCreate at once if the lifecycle is already
     * created.
     */
    init {
        // Start observing the lifecycle of the screen
        lifecycle.addObserver(locationObserver)
    }

    private fun startCharge() {

        // Both main-thread blocks run in order inside one coroutine, so this screen is popped
        // before ChargeCodeScreen is pushed and registered with MainActivity together with the
        // screen manager.
        GlobalScope.launch {

            withContext(Dispatchers.Main) {
                screenManager.pop()
            }

            withContext(Dispatchers.Main) {
                val chargeCodeScreen = ChargeCodeScreen(carContext)
                screenManager.push(chargeCodeScreen)
                (ActivityAccess.activity as MainActivity).setChargeCodeScreen(chargeCodeScreen)
                (ActivityAccess.activity as MainActivity).setScreenManager(screenManager)
            }

        }

    }

    private fun openStationDetail(){
        // Same pop-then-push order as startCharge, but this screen is replaced with the station's
        // detail screen.
        GlobalScope.launch {
            withContext(Dispatchers.Main) { screenManager.pop() }
            withContext(Dispatchers.Main) {
                screenManager.push(LocationScreen(carContext, station))
                (ActivityAccess.activity as MainActivity).setScreenManager(screenManager)
            }

        }
    }

    private fun startNavigation() {

        val lat: Double? = station.latitude
        val lon: Double? = station.longitude
        val label: String? = station.name
        // With latitude 40.4, longitude -3.7 and name Plaza, this gives
        // geo:0,0?q=40.4,-3.7(Plaza), a geo query for those coordinates labelled with the name.
        val geoUri: Uri = Uri.parse("geo:0,0?q=${lat},${lon}($label)")

        val startNavigationIntent = Intent(CarContext.ACTION_NAVIGATE, geoUri)

        // The ACTION_NAVIGATE intent gives the URI to the host's navigation app; this screen stays
        // on the stack.
        carContext.startCarApp(startNavigationIntent)

    }

    private fun goBack() {
        screenManager.pop()
        (ActivityAccess.activity as MainActivity).setScreenManager(screenManager)
    }

    override fun onGetTemplate(): Template {

        resources = (ActivityAccess.activity as MainActivity).getLocaleResources()

        val builder =
            PlaceListMapTemplate.Builder()
                .setCurrentLocationEnabled(true)

        // The title is set only when the station has a name.
        station.name?.let { builder.setTitle(it) }

        builder.setHeaderAction(Action.APP_ICON)

        val itemListbuilder = ItemList.Builder()

        val chargeHereBuilder = Row.Builder()
        // Only a null resources takes the fallback branch; the same pattern repeats for every
        // label below.
        if (resources?.let { chargeHereBuilder.setTitle(it.getString(R.string.charge_here)) } == null) {
            chargeHereBuilder.setTitle(carContext.getString(R.string.charge_here))
        }

        // Both station.latitude and station.longitude must be non-null, because the !! inside
        // throws during the template build otherwise.
        itemListbuilder.addItem(
            chargeHereBuilder
                .setMetadata(
                    Metadata.Builder().setPlace(
                        Place.Builder(
                            CarLocation.create(station.latitude!!, station.longitude!!)
                        )
                            .setMarker(
                                PlaceMarker.Builder()
                                    .setIcon(
                                        CarIcon.Builder(
                                            IconCompat.createWithResource(
                                                carContext,
                                                when (station.type) {
                                                    // Type 1 uses the own marker, 4 uses org, and every
                                                    // other value uses interoperable.
                                                    1 -> R.drawable.own
                                                    4 -> R.drawable.org
                                                    else -> R.drawable.interoperable
                                                }
                                            )
                                        )
                                            .build(),
                                        PlaceMarker.TYPE_IMAGE
                                    )
                                    .build()
                            )
                            .build()
                    )
                        .build()
                ).setBrowsable(true).setOnClickListener(this::openStationDetail)
                .build()
        )

        // Tapping the row above opens the station detail, while charging starts only from the
        // action strip below.
        val startNavigationBuilder = Row.Builder()
        if (resources?.let { startNavigationBuilder.setTitle(it.getString(R.string.start_navigation)) } == null) {
            startNavigationBuilder.setTitle(carContext.getString(R.string.start_navigation))
        }

        val icon = IconCompat.createWithResource(carContext, R.drawable.ic_baseline_navigation_24)

        itemListbuilder.addItem(
            startNavigationBuilder
                .setImage(CarIcon.Builder(icon).build())
                .setBrowsable(true)
                .setOnClickListener(this::startNavigation)
                .build()
        )

        val goBackBuilder = Row.Builder()
        if (resources?.let { goBackBuilder.setTitle(it.getString(R.string.go_back)) } == null) {
            goBackBuilder.setTitle(carContext.getString(R.string.go_back))
        }
        itemListbuilder.addItem(
            goBackBuilder
                .setImage(CarIcon.BACK)
                .setBrowsable(true)
                .setOnClickListener(this::goBack)
                .build()
        )


        val actionBuilder = Action.Builder()
        if (resources?.let { actionBuilder.setTitle(it.getString(R.string.charge)) } == null) {
            actionBuilder.setTitle(carContext.getString(R.string.charge))
        }

        // The single Charge action in the strip calls startCharge.
        val actionStrip = ActionStrip.Builder()
            .addAction(
                actionBuilder.setOnClickListener(this::startCharge)
                    .build()
            ).build()

        builder.setItemList(itemListbuilder.build())
        builder.setActionStrip(actionStrip)


        return builder.build()

    }

}
