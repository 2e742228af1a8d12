/*
 * Shows a grid summarising one charging session: battery level, power, duration, cost, CO2 and an
 * ecology figure. Each value is a tile, and tapping it shows a toast that explains it. Every call
 * to onGetTemplate rebuilds the whole grid from the session. Titles come from the MainActivity's
 * locale Resources when those are set and otherwise from carContext. While the session is null the
 * grid is shown loading with no list, and the home action clears the screen references
 * MainActivity keeps before popping back to the root screen.
 */
package app.car.screens

import android.content.res.Resources
import androidx.car.app.CarContext
import androidx.car.app.CarToast
import androidx.car.app.Screen
import androidx.car.app.model.Action
import androidx.car.app.model.ActionStrip
import androidx.car.app.model.CarIcon
import androidx.car.app.model.GridItem
import androidx.car.app.model.GridTemplate
import androidx.car.app.model.ItemList
import androidx.car.app.model.Template
import androidx.core.graphics.drawable.IconCompat
import app.charging.model.ChargeSession
import es.dalnorel.app.MainActivity
import es.dalnorel.app.R
import app.activity.ActivityAccess
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// pantalla con la información de una carga
class ChargeResumeScreen(
    carContext: CarContext,
    private var session: ChargeSession?
) : Screen(carContext) {

    /**
     * Locale resources taken from MainActivity; while null, every title and toast text comes from
     * carContext instead.
     */
    private var resources: Resources? = null

    /**
     * The cast fails if ActivityAccess.activity is not a MainActivity, so creating this screen
     * needs that activity to be present.
     */
    init {
        // idioma del teléfono por app
        val mainActivity = ActivityAccess.activity as MainActivity
        resources = mainActivity.getLocaleResources()
    }

    /**
     * Called by the host whenever it needs the template. Resources are fetched again here so
     * titles follow whatever getLocaleResources returns now, and the activity is handed this
     * screen's ScreenManager on every build.
     */
    override fun onGetTemplate(): Template {
        // idioma del teléfono por app
        resources = (ActivityAccess.activity as MainActivity).getLocaleResources()
        val mainActivity = ActivityAccess.activity as MainActivity
        mainActivity.setScreenManager(screenManager)
        val builder = GridTemplate.Builder()
        val itemListBuilder = ItemList.Builder()

        // batería
        val item1Builder = GridItem.Builder()
            .setImage(CarIcon.Builder(IconCompat.createWithResource(carContext, R.drawable.battery_charge)).build())

        // setTitle returns the builder, so the let yields null only when resources is null, and
        // only then is the carContext string used. The same test is repeated for every tile and
        // for the home action.
        if (resources?.let { item1Builder.setTitle(it.getString(R.string.charge_item1)) } == null) {
            item1Builder.setTitle(carContext.getString(R.string.charge_item1))
        }

        // Battery text: a level of 80 shows as 80%, a level of 0 as -%, and a missing session or
        // level as ...%.
        val batteryLevel = session?.batteryLevel()
        val item1Text = if (session != null && batteryLevel != null) {
            "${if (batteryLevel == 0) "-" else batteryLevel}" + "%"
        } else {
            "...%"
        }

        itemListBuilder.addItem(
            item1Builder
                .setText(item1Text)
                .setOnClickListener { showItem1Toast() }
                .build()
        )

        // potencia
        val powerBuilder = GridItem.Builder()
            .setImage(CarIcon.Builder(IconCompat.createWithResource(carContext, R.drawable.charge_speed)).build())

        if (resources?.let { powerBuilder.setTitle(it.getString(R.string.charge_resume_item1)) } == null) {
            powerBuilder.setTitle(carContext.getString(R.string.charge_resume_item1))
        }
        // Falls back to - when there is no session or power() yields null; duration, cost, CO2 and
        // ecology follow the same rule.
        val power = session?.power() ?: "-"
        // Tapping power shows the same toast text as tapping the battery tile.
        itemListBuilder.addItem(
            powerBuilder.setText(power).setOnClickListener { showBatteryToast() }.build())

        // duración
        val durationBuilder = GridItem.Builder()
            .setImage(CarIcon.Builder(IconCompat.createWithResource(carContext, R.drawable.time)).build())

        if (resources?.let { durationBuilder.setTitle(it.getString(R.string.charge_resume_item5)) } == null) {
            durationBuilder.setTitle(carContext.getString(R.string.charge_resume_item5))
        }
        val duration = session?.duration() ?: "-"
        itemListBuilder.addItem(
            durationBuilder.setText(duration).setOnClickListener { showItem5Toast() }.build())

        val costBuilder = GridItem.Builder()
            .setImage(CarIcon.Builder(IconCompat.createWithResource(carContext, R.drawable.money)).build())

        if (resources?.let { costBuilder.setTitle(it.getString(R.string.charge_resume_item2)) } == null) {
            costBuilder.setTitle(carContext.getString(R.string.charge_resume_item2))
        }
        val cost = session?.cost() ?: "-"
        itemListBuilder.addItem(
            costBuilder.setText(cost).setOnClickListener { showItem2Toast() }.build())

        // CO2
        val co2Builder = GridItem.Builder()
            .setImage(CarIcon.Builder(IconCompat.createWithResource(carContext, R.drawable.co2)).build())

        if (resources?.let { co2Builder.setTitle(it.getString(R.string.charge_resume_item3)) } == null) {
            co2Builder.setTitle(carContext.getString(R.string.charge_resume_item3))
        }
        val co2 = session?.co2() ?: "-"
        itemListBuilder.addItem(
            co2Builder.setText(co2).setOnClickListener { showItem3Toast() }.build())

        val ecologyBuilder = GridItem.Builder()
            .setImage(CarIcon.Builder(IconCompat.createWithResource(carContext, R.drawable.ecology)).build())

        if (resources?.let { ecologyBuilder.setTitle(it.getString(R.string.charge_resume_item4)) } == null) {
            ecologyBuilder.setTitle(carContext.getString(R.string.charge_resume_item4))
        }
        val ecology = session?.ecology() ?: "-"
        itemListBuilder.addItem(
            ecologyBuilder.setText(ecology).setOnClickListener { showItem4Toast() }.build())

        // título
        session?.let { builder.setTitle(it.title() + "  " + it.subtitle()) }

        // barra de acciones
        val actionStrip = ActionStrip.Builder().addAction(
            Action.Builder().also { action ->
                if (resources?.let { action.setTitle(it.getString(R.string.home)) } == null) {
                    action.setTitle(carContext.getString(R.string.home))
                }
            }.setOnClickListener { goHome() }.build()
        ).build()

        builder.setActionStrip(actionStrip)

        // The || short-circuits, so with no session the list is never attached and the grid is
        // marked loading, since GridTemplate rejects a loading state combined with a list. With a
        // session, setSingleList returns the non-null builder, so loading stays off.
        if (session == null || builder.setSingleList(itemListBuilder.build()) == null) builder.setLoading(
            true
        )

        return builder.build()
    }

    // ir al inicio
    private fun goHome() {
        // Runs clearSession in GlobalScope, which is not tied to this screen's lifecycle; the work
        // itself is moved to the main thread inside.
        GlobalScope.launch { clearSession() }
    }

    // limpieza de memoria
    private suspend fun clearSession() {
        // Drops the screen references held by MainActivity first, then pops to the root, both on
        // the main thread where ScreenManager calls must run.
        withContext(Dispatchers.Main) {
            val mainActivity = ActivityAccess.activity as MainActivity
            mainActivity.chargeScreen = null
            mainActivity.stopConfirmScreen = null
            mainActivity.startMessageScreen = null
            mainActivity.setChargeCodeScreen(null)
            mainActivity.setConnectorDetailScreen(null)
        }
        withContext(Dispatchers.Main) {
            screenManager.popToRoot()
        }
    }

    // item1 toast
    private fun showItem1Toast() {
        // The locale string is preferred; carContext supplies it when resources is null.
        val text = resources?.getString(R.string.charge_resume_item1_toast)
            ?: carContext.getString(R.string.charge_resume_item1_toast)

        CarToast.makeText(carContext, text, CarToast.LENGTH_SHORT).show()
    }

    // item2 toast
    private fun showItem2Toast() {
        val text = resources?.getString(R.string.charge_resume_item2_toast)
            ?: carContext.getString(R.string.charge_resume_item2_toast)

        CarToast.makeText(carContext, text, CarToast.LENGTH_SHORT).show()
    }

    // item3 toast
    private fun showItem3Toast() {
        val text = resources?.getString(R.string.charge_resume_item3_toast)
            ?: carContext.getString(R.string.charge_resume_item3_toast)

        CarToast.makeText(carContext, text, CarToast.LENGTH_SHORT).show()
    }

    // item4 toast
    private fun showItem4Toast() {
        val text = resources?.getString(R.string.charge_resume_item4_toast)
            ?: carContext.getString(R.string.charge_resume_item4_toast)

        CarToast.makeText(carContext, text, CarToast.LENGTH_SHORT).show()
    }

    // item5 toast
    private fun showItem5Toast() {
        val text = resources?.getString(R.string.charge_resume_item5_toast)
            ?: carContext.getString(R.string.charge_resume_item5_toast)

        CarToast.makeText(carContext, text, CarToast.LENGTH_SHORT).show()
    }

    /**
     * Shows the same string as showItem1Toast; used by the power tile.
     */
    private fun showBatteryToast() {
        val text = resources?.getString(R.string.charge_resume_item1_toast)
            ?: carContext.getString(R.string.charge_resume_item1_toast)

        CarToast.makeText(carContext, text, CarToast.LENGTH_SHORT).show()
    }
}
