/*
 * Runs the app from a JSON script under Robolectric. The test reads the file named by the script
 * property and hands it to AppDriver, which starts the phone activity and the car session and then
 * runs each step. After the start and after every step, settle drains the main looper and passes
 * started service intents to the service. It then prints new intents, new toasts, the finish, and
 * the top template whenever its description changes. Calls the app sends to the Dart side arrive
 * in fromApp, which may post a scripted reply back through dart.
 */
package example

import android.Manifest
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.widget.TextView
import androidx.car.app.OnDoneCallback
import androidx.car.app.model.Action
import androidx.car.app.model.CarText
import androidx.car.app.model.GridItem
import androidx.car.app.model.Row
import androidx.car.app.model.Template
import androidx.car.app.model.signin.InputSignInMethod
import androidx.car.app.model.signin.SignInTemplate
import androidx.car.app.testing.SessionController
import androidx.car.app.testing.TestAppManager
import androidx.car.app.testing.TestCarContext
import androidx.car.app.testing.TestScreenManager
import androidx.lifecycle.Lifecycle
import app.activity.ActivityAccess
import es.dalnorel.app.MainActivity
import es.dalnorel.app.service.ZunderAndroidAutoService
import io.flutter.embedding.engine.dart.DartExecutor
import java.io.File
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.util.ReflectionHelpers
import java.util.concurrent.TimeUnit

/**
 * The start: runs a script (-Dscript=FILE) through the app. Robolectric plays Android, app-testing
 * plays the car's host, and the script's replies play the Dart side.
 */
@RunWith(RobolectricTestRunner::class)
class AppExample {
    @Test
    fun run() {
        // A missing script property or a malformed file fails the test before any app code runs.
        AppDriver(JSONObject(File(System.getProperty("script")).readText())).run()
    }
}

/** Does the hosts' part for one script and prints what a user would see. */
class AppDriver(private val script: JSONObject) {
    /**
     * Every printed line, in order, so a caller can check the whole transcript after run.
     */
    val lines = ArrayList<String>()
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Null until launchPhone, so activity, dart and view throw if the script sets phone false and
     * has no phone step.
     */
    private var phone: ActivityController<MainActivity>? = null
    val activity: MainActivity get() = phone!!.get()
    val service: ZunderAndroidAutoService = Robolectric.setupService(ZunderAndroidAutoService::class.java)
    val carContext: TestCarContext = TestCarContext.createCarContext(app)
    val screens: TestScreenManager get() = carContext.getCarService(TestScreenManager::class.java)
    private val appManager get() = carContext.getCarService(TestAppManager::class.java)
    /**
     * The last template description printed, so report prints a screen only when it changes.
     */
    private var shown = ""
    /**
     * toasts and carIntents count entries already printed, so each report prints only the new
     * ones.
     */
    private var toasts = 0
    private var carIntents = 0
    private var finished = false
    private var serviceStarts = 0
    /**
     * Next platform view id, starting at 0 and growing by one per view step.
     */
    private var views = 0

    fun run() {
        start()
        // A script without steps only starts the app and reports once.
        val steps = script.optJSONArray("steps") ?: JSONArray()
        for (i in 0 until steps.length()) step(steps.getString(i))
    }

    fun start() {
        // Each script is a fresh start of the app's process.
        ActivityAccess.activity = null
        // Location permission is granted unless the script sets permission false; automotive and
        // manufacturer change only when the script names them.
        if (script.optBoolean("permission", true)) shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        if (script.optBoolean("automotive")) shadowOf(app.packageManager).setSystemFeature("android.hardware.type.automotive", true)
        if (script.has("manufacturer")) ReflectionHelpers.setStaticField(Build::class.java, "MANUFACTURER", script.getString("manufacturer"))
        // The location array is [latitude, longitude], timestamped now.
        script.optJSONArray("location")?.let {
            val location = Location(LocationManager.GPS_PROVIDER)
            location.latitude = it.getDouble(0)
            location.longitude = it.getDouble(1)
            location.time = System.currentTimeMillis()
            shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(location)
        }
        // Set before the phone launches, so calls the activity makes while it is created already
        // reach fromApp; the handler is static and shared by every engine.
        DartExecutor.setDartSide { call, _ -> fromApp(call.method, call.arguments) }
        if (script.optBoolean("phone", true)) launchPhone()
        // The car context's own lifecycle is forced to resumed too; invalidate then asks for the
        // first template, which report reads from templatesReturned.
        SessionController(service.onCreateSession(), carContext, Intent()).moveToState(Lifecycle.State.RESUMED)
        carContext.lifecycleOwner.registry.currentState = Lifecycle.State.RESUMED
        appManager.invalidate()
        settle()
    }

    fun step(step: String) {
        print("> $step")
        val word = step.substringBefore(' ')
        val rest = step.substringAfter(' ', "")
        // The first word is the verb and the rest its argument; "dart setX [1,2]" calls setX with
        // the JSONArray [1,2], because wrapping in {"p":...} lets any JSON value parse, even a
        // bare number; "wait 3" advances the main looper clock 3 seconds.
        when (word) {
            "tap" -> tap(rest)
            "type" -> ((template() as SignInTemplate).signInMethod as InputSignInMethod).inputCallbackDelegate
                .sendInputTextChanged(rest, object : OnDoneCallback {})
            "dart" -> dart(rest.substringBefore(' '), JSONObject("{\"p\":${rest.substringAfter(' ')}}").get("p"))
            "view" -> view(JSONObject(rest))
            "wait" -> shadowOf(Looper.getMainLooper()).idleFor(rest.toLong(), TimeUnit.SECONDS)
            "back" -> carContext.onBackPressedDispatcher.onBackPressed()
            "phone" -> launchPhone()
            "close" -> phone!!.pause().stop().destroy()
            else -> throw IllegalArgumentException("unknown step: $step")
        }
        settle()
    }

    /** The Dart side calls METHOD with params, as MainActivity expects them. */
    fun dart(method: String, params: Any) {
        print("dart -> $method")
        // Params go over as their JSON text under the single key params.
        activity.flutterEngine.dartExecutor.callFromDart("es.dalnorel.app/car", method, hashMapOf("params" to params.toString()))
    }

    private fun fromApp(method: String, arguments: Any?) {
        print("dart <- $method" + if (arguments is Map<*, *>) " " + JSONObject(arguments) else "")
        // A reply is a [method, params] array keyed by the called method; with no entry the call
        // is only printed.
        val reply = script.optJSONObject("replies")?.optJSONArray(method) ?: return
        // Posted, not called, so the reply runs after the app's current call returns, during the
        // next settle.
        Handler(Looper.getMainLooper()).post { dart(reply.getString(0), reply.get(1)) }
    }

    private fun launchPhone() {
        phone = Robolectric.buildActivity(MainActivity::class.java)
        // Each phone step builds a new activity and drops the old controller.
        phone!!.setup()
    }

    private fun view(params: JSONObject) {
        val args = HashMap<String, Any>()
        params.keys().forEach { args[it] = params.get(it) }
        // The factory registered for this type must return a TextView, or the cast fails.
        val view = activity.flutterEngine.platformViewsController.createView(activity, "es.dalnorel.app/connector", views++, args)
        print("view: " + (view.view as TextView).text)
    }

    /**
     * The top screen is the last template returned; this throws when none has been returned yet.
     */
    fun template(): Template = appManager.templatesReturned.last().second

    private fun tap(text: String) {
        val template = template()
        // Strip actions, then template actions, then list items are searched; the first exact name
        // match wins, so duplicates resolve to the earliest.
        val clickable = (actions(template) + items(template)).firstOrNull { name(it) == text }
            ?: throw IllegalArgumentException("nothing titled $text on the top screen")
        val delegate = when (clickable) {
            is Action -> clickable.onClickDelegate
            is Row -> clickable.onClickDelegate
            else -> (clickable as GridItem).onClickDelegate
        }
        delegate!!.sendClick(object : OnDoneCallback {})
    }

    /** Runs the main looper until the app and its coroutines are quiet, then prints what changed. */
    private fun settle() {
        var quiet = 0
        // Quiet means five idle checks in a row 20 ms apart, so work posted from other threads
        // during a gap resets the count.
        while (quiet < 5) {
            val looper = shadowOf(Looper.getMainLooper())
            if (looper.isIdle) {
                quiet++
                Thread.sleep(20)
            } else {
                quiet = 0
                looper.idle()
            }
            // Checked each pass, because starting the service can post more main looper work.
            handServiceIntents()
        }
        report()
    }

    private fun handServiceIntents() {
        while (true) {
            // nextStartedService removes the intent, so each is handed to the service once.
            val intent = shadowOf(app).nextStartedService ?: return
            service.onStartCommand(intent, 0, ++serviceStarts)
        }
    }

    private fun report() {
        while (true) {
            val intent = shadowOf(app).nextStartedActivity ?: break
            print("intent: ${intent.action} ${intent.component?.className ?: intent.data ?: ""}")
        }
        carContext.startCarAppIntents.drop(carIntents).forEach { print("intent: ${it.action} ${it.data}") }
        carIntents = carContext.startCarAppIntents.size
        appManager.toastsShown.drop(toasts).forEach { print("toast: $it") }
        toasts = appManager.toastsShown.size
        // Printed once, on the first report after the app called finishCarApp.
        if (carContext.hasCalledFinishCarApp() && !finished) print("car app finished")
        finished = carContext.hasCalledFinishCarApp()
        val top = appManager.templatesReturned.lastOrNull() ?: return
        val text = describe(top.first.javaClass.simpleName, top.second)
        if (text != shown) print(text)
        shown = text
    }

    private fun describe(screen: String, template: Template): String {
        // Templates differ in getters, so fields are read by reflection; a template without
        // getTitle shows an empty title.
        val out = StringBuilder("screen: $screen ${template.javaClass.simpleName} \"${text(get(template, "getTitle"))}\"")
        get(template, "getMessage")?.let { out.append("\n  message: ${text(it)}") }
        get(template, "getInstructions")?.let { out.append("\n  message: ${text(it)}") }
        items(template).forEach {
            // Rows list each text after " | ", so a row titled Home with text 2 km prints "row:
            // Home | 2 km"; grid items add their icon's resource name in brackets.
            val texts = if (it is Row) it.texts.map(::text) else listOfNotNull((it as GridItem).text?.let(::text))
            val image = (it as? GridItem)?.image?.icon?.let { icon -> " [${app.resources.getResourceEntryName(icon.resId)}]" } ?: ""
            out.append("\n  ${if (it is Row) "row" else "item"}: ${name(it)}" + texts.joinToString("") { t -> " | $t" } + image)
        }
        actions(template).forEach { out.append("\n  action: ${name(it)}") }
        if (get(template, "isLoading") == true) out.append("\n  loading")
        return out.toString()
    }

    private fun items(template: Template): List<Any> {
        // Items come from getItemList or getSingleList through getItems, else from a pane's rows,
        // else nothing.
        val list = get(template, "getItemList") ?: get(template, "getSingleList")
        return (list?.let { get(it, "getItems") } ?: get(template, "getPane")?.let { get(it, "getRows") } ?: emptyList<Any>()) as List<Any>
    }

    private fun actions(template: Template): List<Action> {
        val strip = get(template, "getActionStrip")?.let { get(it, "getActions") } as List<Action>? ?: emptyList()
        return strip + (get(template, "getActions") as List<Action>? ?: emptyList())
    }

    private fun name(item: Any): String {
        val title = get(item, "getTitle")
        if (title != null) return text(title)
        // Without a title the item is taken as an Action and named by its icon's resource entry
        // name, so a titleless row or grid item fails the cast.
        val icon = (item as Action).icon!!.icon!!
        return app.resources.getResourceEntryName(icon.resId)
    }

    private fun text(carText: Any?) = (carText as CarText?)?.toCharSequence()?.toString() ?: ""

    /**
     * Looks among public zero-argument methods, inherited ones included, and returns null when
     * none has this name.
     */
    private fun get(target: Any, method: String): Any? =
        target.javaClass.methods.firstOrNull { it.name == method && it.parameterCount == 0 }?.invoke(target)

    private fun print(line: String) {
        println(line)
        lines.add(line)
    }
}
