/*
 * Shows nearby charging locations on a Car App Library place-list map and routes the driver into
 * the charging, charge-code, station-detail and charge-summary screens. A lifecycle observer reads
 * the fused location provider: it takes one last-known fix on create, then updates every 30
 * seconds, and stores them all in lastLocation. That location both anchors the map and supplies
 * the coordinates for refresh requests. Location data arrives through the constructor or
 * setLocationsData, which invalidates the screen so onGetTemplate rebuilds the template. Most
 * navigation steps also hand the current screen manager to the MainActivity reached through
 * ActivityAccess.
 */
package app.car.screens

import android.content.res.Resources
import android.location.Location
import androidx.car.app.CarContext
import androidx.car.app.CarToast
import androidx.car.app.OnDoneCallback
import androidx.car.app.Screen
import androidx.car.app.model.Action
import androidx.car.app.model.ActionStrip
import androidx.car.app.model.CarIcon
import androidx.car.app.model.CarLocation
import androidx.car.app.model.ItemList
import androidx.car.app.model.Metadata
import androidx.car.app.model.OnContentRefreshListener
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
import app.charging.model.ChargeSession
import app.charging.model.ChargingLocation
import app.activity.ActivityAccess
import es.dalnorel.app.MainActivity
import es.dalnorel.app.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * locationsData may be null until the first result arrives, and while it is null the template is
 * marked as loading. fromCache is passed on to StartupScreen when the activity cannot be reached.
 */
class ChargerListScreen(carContext: CarContext, private var locationsData: ArrayList<ChargingLocation>?, private var fromCache: Boolean): Screen(carContext), OnContentRefreshListener, OnDoneCallback {


    /**
     * Holds the last built template so the refresh action can reach its content refresh delegate;
     * it stays null until onGetTemplate first runs.
     */
    private var placeListTemplate : PlaceListMapTemplate? = null
    /**
     * Starts as the car context resources and is replaced on each onGetTemplate by the activity's
     * locale resources when they are available. Every string lookup falls back to carContext when
     * this is null.
     */
    private var resources : Resources? = null
    /**
     * The most recent fix, which later fixes overwrite. It is null until the first fix, and it may
     * be set back to null by a null last-known location.
     */
    private var lastLocation: Location? = null

    val locationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult) {
            // Locations in one batch are applied in order, so the last non-null one is what stays.
            locationResult.locations.forEach(){
                if (it != null){
                    setLocation(it)
                }
            }
        }
    }

    private val lifecycleObserver = object : DefaultLifecycleObserver {
        override fun onCreate(owner: LifecycleOwner) {
            // The cast throws if the activity is absent or is not MainActivity. In that case
            // StartupScreen is pushed with fromCache and this screen instead.
            try {
                (ActivityAccess.activity as MainActivity).setScreenManager(screenManager)
            }catch (e: Exception){
                screenManager.push(StartupScreen(carContext, null, fromCache, this@ChargerListScreen))
            }
            val locationClient = LocationServices.getFusedLocationProviderClient(carContext)
            // Fills lastLocation right away, before the first periodic update arrives.
            locationClient.lastLocation.addOnSuccessListener(){
                setLocation(it)
            }
            // Balanced power accuracy with an interval of 30000 ms, so an update about every 30
            // seconds.
            val request = LocationRequest.create().apply {
                priority = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY
                interval = 30000
            }
            locationClient.requestLocationUpdates(request, locationCallback, null)
        }

        // Removing the callback stops fixes from reaching a destroyed screen; the observer then
        // unregisters itself.
        override fun onDestroy(owner: LifecycleOwner) {
            val locationClient = LocationServices.getFusedLocationProviderClient(carContext)
            locationClient.removeLocationUpdates(locationCallback)
            lifecycle.removeObserver(this)
        }
    }

    init {
        // Registered in init so the observer's onCreate runs when this screen's lifecycle is
        // created.
        lifecycle.addObserver(lifecycleObserver)
        resources = this.carContext.resources
    }

    fun setLocation(location: Location?){
        this.lastLocation = location
    }

    /**
     * The two steps run one after the other on the main thread, so the charge screen ends up
     * directly above the root.
     */
    fun launchChargeScreen(chargeScreen: ChargingScreen){
        GlobalScope.launch {
            withContext(Dispatchers.Main){
                screenManager.popToRoot()
            }
            withContext(Dispatchers.Main){
                screenManager.push(chargeScreen)
            }
        }
    }

    fun launchChargeResumeScreen(chargeResumeScreen: ChargeResumeScreen){
        GlobalScope.launch {
            withContext(Dispatchers.Main){
                screenManager.popToRoot()
            }
            withContext(Dispatchers.Main){
                screenManager.push(chargeResumeScreen)
            }
        }
    }

    /**
     * invalidate makes the host ask for a new template, so onGetTemplate runs again with this
     * list.
     */
    fun setLocationsData(locations: ArrayList<ChargingLocation>){
        locationsData = locations
        invalidate()
    }

    /**
     * The new screen is stored on MainActivity as chargeScreen before navigation, so the activity
     * refers to the same instance that gets pushed.
     */
    fun startNewCharge(){
        val screen = ChargingScreen(this.carContext, null)
        (ActivityAccess.activity as MainActivity).chargeScreen = screen
        launchChargeScreen(screen)
    }

    /**
     * The if/else is a single expression, so show() applies to whichever toast was built. Locale
     * resources are used when set, and carContext otherwise.
     */
    fun onChargeStopped(chargeMetrics: ChargeSession){
        this.screenManager.push(ChargeResumeScreen(this.carContext, chargeMetrics))

        if (resources != null) {
            CarToast.makeText(
                carContext,
                resources!!.getString(R.string.charge_start_prev_toast),
                CarToast.LENGTH_LONG
            )
        } else {
            CarToast.makeText(
                carContext,
                this.carContext.getString(R.string.charge_start_prev_toast),
                CarToast.LENGTH_LONG
            )
        }.show()
        (ActivityAccess.activity as MainActivity).setScreenManager(this.screenManager)
    }

    private fun openChargerDetails(screen: ChargerListScreen, location: ChargingLocation){
        screen.screenManager.push(NearbyStationsScreen(carContext, location))
        (ActivityAccess.activity as MainActivity).setScreenManager(screen.screenManager)
    }

    /**
     * The activity keeps this exact instance as well as the screen manager that now holds it.
     */
    private fun openChargeCodeScreen(screen: ChargerListScreen){
        val chargeCodeScreen = ChargeCodeScreen(screen.carContext)
        screen.screenManager.push(chargeCodeScreen)
        (ActivityAccess.activity as MainActivity).setChargeCodeScreen(chargeCodeScreen)
        (ActivityAccess.activity as MainActivity).setScreenManager(screen.screenManager)
    }

    /**
     * Does nothing if no template has been built yet; the screen itself is passed as the
     * OnDoneCallback.
     */
    private fun requestContentRefresh(screen: ChargerListScreen){
        screen.placeListTemplate?.onContentRefreshDelegate?.sendContentRefreshRequested(screen)
    }

    /**
     * Both coordinates are null when no fix has arrived yet. On any failure the stack is reset to
     * a StartupScreen with fromCache set to true.
     */
    override fun onContentRefreshRequested() {
        try {
            (ActivityAccess.activity as MainActivity).requestNearbyLocations(lastLocation?.latitude, lastLocation?.longitude)
        }catch (e: Exception){
            this.screenManager.popToRoot()
            screenManager.push(StartupScreen(carContext, null, true, null))
            (ActivityAccess.activity as MainActivity).setScreenManager(screenManager)
        }
    }

    override fun onGetTemplate(): Template {
        // A failure keeps the previous resources value rather than clearing it.
        try {
            resources = (ActivityAccess.activity as MainActivity).getLocaleResources()
        }catch (e : Exception){
            // Ignore
        }
        val builder = PlaceListMapTemplate.Builder()
            .setCurrentLocationEnabled(true)
            .setTitle(
                if (resources != null)
                    resources!!.getString(R.string.place_list_title)
                else
                    carContext.getString(R.string.place_list_title))
            .setHeaderAction(Action.APP_ICON)
        // With a fix the map is anchored there; with no fix and no data the template is only
        // marked loading.
        if (lastLocation != null) {
            val anchor = CarLocation.create(lastLocation!!)
            builder.setAnchor(Place.Builder(anchor).build())
                ?: builder.setLoading(true)
        } else if (locationsData == null) {
            builder.setLoading(true)
        }


        if (locationsData != null) {
            val itemListBuilder = ItemList.Builder()

            // Only locations with a non-null name get a row. For those, latitude, longitude,
            // address and city are asserted non-null, so a named location missing any of them
            // throws here.
            for (it: ChargingLocation in locationsData!!) {
                if (it.name != null) {
                    it.name?.let { name ->
                        val rowBuilder = Row.Builder()
                        val metadataBuilder = Metadata.Builder()
                        val locationBuilder = CarLocation.create(it.latitude!!, it.longitude!!)
                        val placeBuilder = Place.Builder(locationBuilder)
                        val markerBuilder = PlaceMarker.Builder()
                        // type 1 maps to the own drawable, 4 to org, and any other value, null
                        // included, to interoperable.
                        val markerDrawable = when (it.type) {
                            1 -> R.drawable.own
                            4 -> R.drawable.org
                            else -> R.drawable.interoperable
                        }
                        val markerIcon =
                            CarIcon.Builder(IconCompat.createWithResource(carContext, markerDrawable)).build()
                        val marker = markerBuilder
                            .setIcon(markerIcon, PlaceMarker.TYPE_IMAGE)
                            .build()
                        val placeMeta = placeBuilder.setMarker(marker).build()
                        val metadata = metadataBuilder.setPlace(placeMeta).build()
                        val row = rowBuilder.setMetadata(metadata)
                            .setBrowsable(true)
                            .setTitle(name)
                            .addText(it.address!! + " - " + it.city!!)
                            .setOnClickListener { openChargerDetails(this, it) }.build()
                        if (row != null) {
                            itemListBuilder.addItem(row)
                        }
                    }
                }
            }
            builder.setItemList(itemListBuilder.build())
                ?: builder.setLoading(true)
        }
        else{
            builder.setLoading(true)
        }


        // The text action opens the charge code screen, and the icon action asks for a content
        // refresh through the template delegate.
        builder.setActionStrip(ActionStrip.Builder()
            .addAction(Action.Builder()
                .setTitle(
                    if (resources != null)
                        resources!!.getString(R.string.charge)
                    else
                        carContext.getString(R.string.charge))
                .setOnClickListener {
                    openChargeCodeScreen(this)
                }.build())
            .addAction(Action.Builder()
                .setIcon(
                    CarIcon.Builder(IconCompat.createWithResource(carContext, R.drawable.ic_baseline_refresh_24))
                        .build()
                )
                .setOnClickListener {
                    requestContentRefresh(this)
                }.build())
            .build())
        builder.setOnContentRefreshListener(this)
        // Stored so requestContentRefresh can use this template's delegate later.
        placeListTemplate = builder.build()
        return placeListTemplate as Template
    }
}
