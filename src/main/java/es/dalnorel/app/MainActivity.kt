/*
 * Connects a Flutter UI and Android Auto car screens over a single method channel. Kotlin asks
 * Dart for data by invoking named methods such as locale, nearby locations, connector lookup,
 * charge start, stop and update, and charge checks. Dart calls back into handleChannelCall, which
 * updates the car screens held in this activity's fields. Car screens register themselves through
 * the setters and attachCarContext. Two main-looper pollers repeat requests: locations every 25
 * seconds while the main screen is started, and charge checks every 5 seconds after a charge
 * update with nonzero energy.
 */
package es.dalnorel.app

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import androidx.car.app.CarContext
import androidx.car.app.ScreenManager
import app.car.screens.ChargeCodeScreen
import app.car.screens.ChargeResumeScreen
import app.car.screens.ChargeStartMessageScreen
import app.car.screens.ChargerListScreen
import app.car.screens.ChargingScreen
import app.car.screens.ConfirmScreen
import app.car.screens.ConnectorDetailScreen
import app.car.screens.StartupScreen
import util.LocaleUtil
import es.dalnorel.app.service.ZunderAndroidAutoService
import app.activity.ActivityAccess
import app.activity.ConnectorViewFactory
import observers.OnStartObserver
import observers.OnStopObserver
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

class MainActivity: FlutterActivity(), Application.ActivityLifecycleCallbacks {
    /**
     * The same channel carries both directions: the request methods invoke on it, and Dart's calls
     * arrive through handleChannelCall.
     */
    private val CHANNEL = "es.dalnorel.app/car"

    /**
     * Assigned in configureFlutterEngine; every request method and the charge poller read it, so
     * any invocation before the engine is configured throws UninitializedPropertyAccessException.
     */
    private lateinit var methodChannel: MethodChannel
    /**
     * Assigned in both onCreate and setMainScreen, always on the main looper; both pollers post
     * and remove themselves through it.
     */
    private lateinit var mainHandler: Handler
    /**
     * Stays null until setScreenManager runs; the CHARGE_UPDATED zero-energy branch, START_TIMER
     * and SHOW_ERROR dereference it with !!.
     */
    private var screenManager: ScreenManager? = null

    /**
     * Null until Dart answers with SET_LOCALE, so callers of getLocaleResources must handle null.
     */
    private var localeResources: Resources? = null
    private var carContext: CarContext? = null
    private var mainScreen: ChargerListScreen? = null
    /**
     * Left public because CHARGE_UPDATED compares chargeScreen and stopConfirmScreen against the
     * top of the screen stack to decide between pushing and updating.
     */
    var startMessageScreen: ChargeStartMessageScreen? = null
    var chargeScreen: ChargingScreen? = null
    var stopConfirmScreen: ConfirmScreen? = null
    private var chargeCodeScreen: ChargeCodeScreen? = null
    private var connectorDetailScreen: ConnectorDetailScreen? = null

    fun setConnectorDetailScreen(connectorDetailScreen: ConnectorDetailScreen?) {
        this.connectorDetailScreen = connectorDetailScreen
    }
    fun setChargeCodeScreen(chargeCodeScreen: ChargeCodeScreen?) {
        this.chargeCodeScreen = chargeCodeScreen
    }

    fun setScreenManager(screenManager: ScreenManager) {
        this.screenManager = screenManager
    }

    fun getLocaleResources(): Resources? {
        return localeResources
    }

    /**
     * Ties location polling to the main screen's lifecycle, so it starts on onStart and stops on
     * onStop. Passing null throws at the first !!.
     */
    fun setMainScreen(screen: ChargerListScreen?) {
        mainScreen = screen
        mainScreen!!.lifecycle.addObserver(OnStartObserver { onLifecycleStart() })
        mainScreen!!.lifecycle.addObserver(OnStopObserver { onLifecycleStop() })
        mainHandler = Handler(Looper.getMainLooper())
    }

    fun attachCarContext(context: CarContext) {
        // The callbacks are registered on the application, so they fire for every activity in the
        // process, not only this one. Unregistering first keeps a second attach from adding them twice.
        application.unregisterActivityLifecycleCallbacks(this)
        application.registerActivityLifecycleCallbacks(this)
        carContext = context
    }

    /**
     * ActivityAccess.activity exposes this instance statically. Posting GET_LOCALE with zero delay
     * sends it in a later main-thread message rather than inside onCreate itself.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityAccess.activity = this
        mainHandler = Handler(Looper.getMainLooper())
        Handler(Looper.getMainLooper()).postDelayed({ requestLocale() }, 0)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Undoes the registration made in attachCarContext, so the application stops delivering
        // callbacks to a destroyed activity.
        application.unregisterActivityLifecycleCallbacks(this)
    }

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        // Makes the connector platform view available to Dart under this view type, using the same
        // engine messenger as the method channel.
        flutterEngine.platformViewsController.registry.registerViewFactory(
            "es.dalnorel.app/connector",
            ConnectorViewFactory(flutterEngine.dartExecutor.binaryMessenger)
        )

        methodChannel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, CHANNEL)
        methodChannel.setMethodCallHandler { call: MethodCall, result: MethodChannel.Result ->
            handleChannelCall(
                this,
                call,
                result
            )
        }
    }

    /**
     * These callbacks only print. Once registered on the application, they fire for every activity
     * in the process.
     */
    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
        println("MAINACTIVITY CREATED")
    }

    override fun onActivityStarted(activity: Activity) {
        println("MAINACTIVITY STARTED")
    }

    override fun onActivityResumed(activity: Activity) {
        println("MAINACTIVITY RESUMED")
    }

    override fun onActivityPaused(activity: Activity) {
        println("MAINACTIVITY PAUSED")
    }

    override fun onActivityStopped(activity: Activity) {
        println("MAINACTIVITY STOPPED")
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        println("MAINACTIVITY SAVE")
    }

    /**
     * Any activity's destruction closes the car app and cancels charge polling.
     */
    override fun onActivityDestroyed(activity: Activity) {
        if (carContext != null) carContext!!.finishCarApp()
        stopChargePolling()
    }

    /**
     * On platforms that deliver onActivityPreDestroyed, the same teardown runs before
     * onActivityDestroyed and again in it. Removing an absent callback does nothing.
     */
    override fun onActivityPreDestroyed(activity: Activity) {
        if (carContext != null) carContext!!.finishCarApp()
        stopChargePolling()
        super.onActivityPreDestroyed(activity)
    }

    /**
     * No result callback is passed, so any value Dart returns for this call is dropped.
     */
    fun requestConnectorAndLocation(args: Map<String, Any?>) {
        methodChannel.invokeMethod(
            "GET_CONNECTOR_AND_LOCATION",
            args
        )
    }

    private fun requestLocale() {
        methodChannel.invokeMethod(
            "GET_LOCALE",
            null
        )
    }

    private fun requestLocations(args: Map<String, Any?>) {
        methodChannel.invokeMethod("GET_LOCATIONS", args)
    }

    fun requestStartCharge(args: Map<String, Any?>) {
        methodChannel.invokeMethod("START_CHARGE", args)
    }

    fun requestStopCharge(args: Map<String, Any?>) {
        methodChannel.invokeMethod("STOP_CHARGE", args)
    }

    private fun requestUpdateCharge(args: Map<String, Any?>) {
        methodChannel.invokeMethod("UPDATE_CHARGE", args)
    }

    /**
     * Each wrapper builds a small argument map and posts the invocation to the main looper. This
     * lets callers on any thread use it, since channel calls must run on the platform thread.
     */
    fun requestConnectorLookup(connectorCode: String) {
        val args = mapOf("connectorCode" to connectorCode)

        Handler(Looper.getMainLooper()).postDelayed({ requestConnectorAndLocation(args) }, 0)
    }

    fun startChargeForConnector(connectorId: Int) {
        val args = mapOf("connectorId" to connectorId)

        Handler(Looper.getMainLooper()).postDelayed({ requestStartCharge(args) }, 0)
    }

    fun stopChargeForConnector(connectorId: Int) {
        val args = mapOf("connectorId" to connectorId)

        Handler(Looper.getMainLooper()).postDelayed({ requestStopCharge(args) }, 0)
    }

    fun updateChargeForTransaction(transactionId: Int) {
        val args = mapOf("transactionId" to transactionId)

        Handler(Looper.getMainLooper()).postDelayed({ requestUpdateCharge(args) }, 0)
    }

    /**
     * With null coordinates, for example, the map sent is latitude null, latitudeDelta null,
     * longitude null, longitudeDelta null, items 20. The deltas are always null.
     */
    fun requestNearbyLocations(latitude : Double?, longitude : Double?) {
        val args = HashMap<String, Any?>()
        args["latitude"] = latitude
        args["latitudeDelta"] = null
        args["longitude"] = longitude
        args["longitudeDelta"] = null
        args["items"] = 20

        Handler(Looper.getMainLooper()).postDelayed({ requestLocations(args) }, 0)
    }

    private fun onLifecycleStart() {
        startLocationPolling()
    }

    private fun onLifecycleStop() {
        stopLocationPolling()
    }

    /**
     * Removing before posting leaves at most one pending instance on this handler, so repeated
     * starts do not double the rate.
     */
    private fun startLocationPolling() {
        mainHandler.removeCallbacks(locationPoller);
        mainHandler.post(locationPoller);
    }
    private fun startChargePolling() {
        mainHandler.removeCallbacks(chargePoller);
        mainHandler.post(chargePoller);
    }
    fun stopLocationPolling() {
        mainHandler.removeCallbacks(locationPoller);
    }
    private fun stopChargePolling() {
        mainHandler.removeCallbacks(chargePoller)
    }

    /**
     * The first run is immediate. Each run reschedules itself 25000 ms later, until
     * stopLocationPolling removes it.
     */
    val locationPoller: Runnable = object : Runnable {
        override fun run() {
            requestNearbyLocations(null, null)
            mainHandler.postDelayed(this, 25000)
        }
    }
    val chargePoller: Runnable = object : Runnable
    {
        override fun run() {
            // The check goes through a new Handler, not mainHandler. stopChargePolling therefore
            // cancels only the next repetition and not a check that is already queued.
            Handler(Looper.getMainLooper()).postDelayed({sendChargeCheck(this@MainActivity)}, 0)
            mainHandler.postDelayed(this, 5000)
        }
        private fun sendChargeCheck(activity: MainActivity)
        {
            activity.methodChannel.invokeMethod("CHECK_CHARGES", null)
        }
    }

    companion object {
        /**
         * Incoming arguments are expected as a map whose "params" entry is a JSON string. A
         * missing or non-string entry throws before result.success, leaving the call unanswered.
         */
        private fun handleChannelCall(
            activity: MainActivity,
            call: MethodCall,
            result: MethodChannel.Result
        ) {
            // Method names not listed here are answered as not implemented; the rest succeed.
            when (call.method) {
                "SET_LOCALE" -> {
                    val params = (call.arguments as Map<String, String>)["params"] as String
                    // Stores the resources of the context that LocaleUtil.wrapContext returns for
                    // the JSON "locale" value. getLocaleResources later serves these resources.
                    activity.localeResources = LocaleUtil.wrapContext(activity, JSONObject(params).getString("locale")).resources
                }

                "LOAD_LOCATIONS" -> {
                    // Forwards the raw params string to ZunderAndroidAutoService, with the channel
                    // method name as the intent action.
                    val intent = Intent(activity, ZunderAndroidAutoService::class.java)
                    intent.action = call.method
                    intent.putExtra("params", (call.arguments as Map<String, String>)["params"] as String)
                    activity.startService(intent)
                }

                "LOAD_CONNECTOR_AND_LOCATION" -> {
                    val params = (call.arguments as Map<String, String>)["params"] as String
                    // The connector JSON is parsed with the service's shared parser before being
                    // handed to the charge code screen.
                    val item = ZunderAndroidAutoService.parser.station(JSONObject(params))
                    // setChargeCodeScreen must have been called before this reply arrives.
                    activity.chargeCodeScreen!!.setConnector(item)
                }

                "CHARGE_LAUNCHED" -> {
                    // Both calls are null-safe, so whichever of the two screens is registered
                    // reacts, and both react if both are set.
                    activity.connectorDetailScreen?.openChargeScreen()
                    activity.chargeCodeScreen?.startCharging()
                }

                "CHARGE_FOUND" -> {
                    // Ends the 5-second CHECK_CHARGES loop started by a nonzero-energy update.
                    activity.stopChargePolling()
                }

                "CHARGE_STARTED" -> {
                    activity.mainScreen!!.startNewCharge()
                }

                "CHARGE_STOPPED" -> {
                    val params = (call.arguments as Map<String, String>)["params"] as String
                    val chargeSession = ZunderAndroidAutoService.parser.session(JSONObject(params))
                    activity.mainScreen!!.onChargeStopped(chargeSession)
                }

                "CHARGE_UPDATED" -> {
                    val params = (call.arguments as Map<String, String>)["params"] as String
                    val chargeSession = ZunderAndroidAutoService.parser.session(JSONObject(params))
                    // Nonzero energy shows a resume screen and starts charge polling. Exactly 0.0
                    // stops polling and shows or refreshes the charging screen. For example, a
                    // second zero-energy update while the charging screen is on top only calls
                    // updateMetrics.
                    if (chargeSession.energy() != 0.0) {
                        val chargeResumeScreen = ChargeResumeScreen(activity.carContext!!, chargeSession)
                        activity.mainScreen!!.launchChargeResumeScreen(chargeResumeScreen)
                        activity.startChargePolling()
                    }
                    else
                    {
                        activity.stopChargePolling()

                        // A new charging screen is pushed only when neither the charging screen
                        // nor the confirm screen is on top; otherwise the existing one is updated in
                        // place.
                        if (activity.screenManager!!.top != activity.chargeScreen && activity.screenManager!!.top != activity.stopConfirmScreen)
                        {
                            // The new screen is kept in chargeScreen so later updates can find it
                            // on top and refresh it in place.
                            activity.chargeScreen = ChargingScreen(activity.carContext!!, chargeSession)
                            activity.mainScreen!!.launchChargeScreen(activity.chargeScreen!!)
                        }
                        else
                        {
                            activity.chargeScreen!!.updateMetrics(chargeSession)
                        }
                    }
                }

                "START_TIMER" -> {
                    // Returns the car UI to its root screen without any arguments from Dart.
                    activity.screenManager!!.popToRoot()
                }
                "SHOW_ERROR" -> {
                    val messageJson = (call.arguments as Map<String, String>)["params"] as String
                    // The JSON is parsed inside the coroutine. A malformed message therefore fails
                    // there, after result.success has already been sent, and the stack change runs
                    // in a later main-thread dispatch.
                    GlobalScope.launch {
                        withContext(Dispatchers.Main)
                        {
                            activity.screenManager!!.popToRoot()
                            val error = JSONObject(messageJson).getString("message")
                            activity.screenManager!!.push(StartupScreen(activity.carContext!!, error, true, null))
                        }

                    }
                }

                "SEND_USER_TO_SETTINGS" -> {

                    // Other manufacturers, or Xiaomi devices that already allow overlays, do
                    // nothing here, yet the call is still answered with success.
                    val manufacturer = Build.MANUFACTURER
                    // On Xiaomi devices without overlay permission, open MIUI's permission editor for this app
                    if ("xiaomi".equals(manufacturer.lowercase(
                            Locale.ROOT
                        )) && !Settings.canDrawOverlays(activity)) {
                        val localIntent = Intent("miui.intent.action.APP_PERM_EDITOR")
                        localIntent.setClassName(
                            "com.miui.securitycenter",
                            "com.miui.permcenter.permissions.PermissionsEditorActivity"
                        )
                        // NEW_TASK lets the external permission editor start as its own task. The
                        // package name extra tells that editor which app to show.
                        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        localIntent.putExtra("extra_pkgname", activity.packageName)
                        activity.startActivity(localIntent)
                    }
                }
                else -> return result.notImplemented()
            }
            // Reached only by the listed methods that finish without throwing; notImplemented
            // returns earlier, so each call gets exactly one reply.
            result.success(null)
        }
    }
}
