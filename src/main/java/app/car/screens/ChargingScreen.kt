/*
 * Builds an Android Auto grid screen for a charging session, showing battery level, charged
 * energy, cost, duration, power and speed. Each tile shows a toast when tapped. An action strip
 * offers a refresh button and a stop button that opens a confirmation screen. The session is held
 * in metrics; updateMetrics replaces it and invalidates the screen, so the host calls
 * onGetTemplate again and every tile is rebuilt from the new values. Every string is looked up
 * first in the activity's locale resources and falls back to the car context's own strings.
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
import app.activity.ActivityAccess
import app.charging.model.ChargeSession
import es.dalnorel.app.MainActivity
import es.dalnorel.app.R

/**
 * metrics may be null, and null is treated as the loading state: the grid is not attached and
 * every tile text uses its placeholder.
 */
class ChargingScreen(carContext: CarContext, var metrics: ChargeSession?) : Screen(carContext) {
    // Resources of the activity's locale; strings fall back to the car context when null
    private var resources: Resources?

    init {
        // Construction requires ActivityAccess.activity to be a MainActivity, because the cast
        // throws for any other value.
        val mainActivity = ActivityAccess.activity as MainActivity
        resources = mainActivity.getLocaleResources()
    }

    /**
     * The toast helpers differ only in the string resource they use, and the item numbers do not
     * follow grid order: money uses item3, time item2, power item4, speed item6, battery item1 and
     * charged energy item5.
     */
    private fun showMoneyToast() {
        CarToast.makeText(
            carContext,
            resources?.getString(R.string.charge_item3_toast)
                ?: carContext.getString(R.string.charge_item3_toast),
            CarToast.LENGTH_SHORT
        ).show()
    }

    private fun showTimeToast() {
        CarToast.makeText(
            carContext,
            resources?.getString(R.string.charge_item2_toast)
                ?: carContext.getString(R.string.charge_item2_toast),
            CarToast.LENGTH_SHORT
        ).show()
    }

    private fun showPowerToast() {
        CarToast.makeText(
            carContext,
            resources?.getString(R.string.charge_item4_toast)
                ?: carContext.getString(R.string.charge_item4_toast),
            CarToast.LENGTH_SHORT
        ).show()
    }

    private fun showSpeedToast() {
        CarToast.makeText(
            carContext,
            resources?.getString(R.string.charge_item6_toast)
                ?: carContext.getString(R.string.charge_item6_toast),
            CarToast.LENGTH_SHORT
        ).show()
    }

    private fun showBatteryToast() {
        CarToast.makeText(
            carContext,
            resources?.getString(R.string.charge_item1_toast)
                ?: carContext.getString(R.string.charge_item1_toast),
            CarToast.LENGTH_SHORT
        ).show()
    }

    private fun refreshCharge() {
        val mainActivity = ActivityAccess.activity as MainActivity
        // The refresh button is shown even while the template is loading; without a session or
        // transaction id there is nothing to ask for.
        metrics?.transactionId()?.let { mainActivity.updateChargeForTransaction(it) }
    }

    /**
     * All four dialog strings are resolved here, when the button is tapped, using the same
     * locale-then-car-context fallback as the tiles.
     */
    private fun showStopConfirm() {
        val confirmScreen = ConfirmScreen(
            carContext,
            resources?.getString(R.string.charge_stop_confirm_message)
                ?: carContext.getString(R.string.charge_stop_confirm_message),
            resources?.getString(R.string.charge_stop_confirm_title)
                ?: carContext.getString(R.string.charge_stop_confirm_title),
            resources?.getString(R.string.charge_stop_confirm_onAccept)
                ?: carContext.getString(R.string.charge_stop_confirm_onAccept),
            resources?.getString(R.string.charge_stop_confirm_onAccept_progress)
                ?: carContext.getString(R.string.charge_stop_confirm_onAccept_progress)
        ) {
            // The connector id is read from metrics when the user accepts, not when the dialog is
            // built. A session replaced in the meantime decides which connector is stopped, and
            // without one no stop is sent and the dialog closes.
            val mainActivity = ActivityAccess.activity as MainActivity
            metrics?.connectorId()?.let { mainActivity.stopChargeForConnector(it) } ?: screenManager.pop()
        }
        // The dialog is registered on the activity before it is pushed, so the activity holds a
        // reference to it for as long as it is on screen.
        val mainActivity = ActivityAccess.activity as MainActivity
        mainActivity.stopConfirmScreen = confirmScreen
        screenManager.push(confirmScreen)
    }

    /**
     * Used by the second tile, whose text is the charged energy even though its builder and
     * drawable are named after speed.
     */
    private fun showChargeSpeedToast() {
        CarToast.makeText(
            carContext,
            resources?.getString(R.string.charge_item5_toast)
                ?: carContext.getString(R.string.charge_item5_toast),
            CarToast.LENGTH_SHORT
        ).show()
    }

    /**
     * The host calls this on first display and again after each invalidate; it rebuilds the whole
     * template from scratch and keeps no builder between calls.
     */
    override fun onGetTemplate(): Template {
        val mainActivity = ActivityAccess.activity as MainActivity
        // Resources are read again on every build, so a locale the activity switched to since
        // construction appears after the next invalidate.
        resources = mainActivity.getLocaleResources()
        (ActivityAccess.activity as MainActivity).setScreenManager(screenManager)
        val templateBuilder: GridTemplate.Builder = GridTemplate.Builder()
        val listBuilder: ItemList.Builder = ItemList.Builder()
        val itemBuilderBatLimit: GridItem.Builder = GridItem.Builder()
            .setImage(
                CarIcon.Builder(
                    IconCompat.createWithResource(
                        carContext,
                        R.drawable.battery_limit
                    )
                ).build()
            )
        // The second operand is what applies the localized title; because the library's setTitle
        // returns the builder itself, the car-context fallback runs only when resources is null.
        if (resources == null || itemBuilderBatLimit.setTitle(resources!!.getString(R.string.charge_item1)) == null) {
            itemBuilderBatLimit.setTitle(carContext.getString(R.string.charge_item1))
        }
        // A missing session or level gives "...%", level 0 gives "-%", and level 57 gives "57%".
        val batStateStr =
            if (metrics != null) if (metrics!!.batteryLevel() != null) (if (metrics!!.batteryLevel()!! == 0) "-" else metrics!!.batteryLevel()!!)
                .toString() + "%" else "...%" else "...%"
        listBuilder.addItem(
            itemBuilderBatLimit.setText(batStateStr).setOnClickListener {
                showBatteryToast()
            }.build()
        )
        val itemBuilderSpeed: GridItem.Builder = GridItem.Builder()
            .setImage(
                CarIcon.Builder(
                    IconCompat.createWithResource(
                        carContext,
                        R.drawable.charge_speed
                    )
                ).build()
            )
        if (resources == null || itemBuilderSpeed.setTitle(resources!!.getString(R.string.charge_item5)) == null) {
            itemBuilderSpeed.setTitle(carContext.getString(R.string.charge_item5))
        }
        // The energy value is shown exactly as returned, with no unit added; only the placeholder
        // carries "kWh".
        val speed = if (metrics != null) if (metrics!!.chargedEnergy() != null) metrics!!.chargedEnergy()!!
            else "...kWh" else "...kWh"
        listBuilder.addItem(
            itemBuilderSpeed.setText(
                speed
            ).setOnClickListener {
                showChargeSpeedToast()
            }.build()
        )
        val itemBuilderMoney: GridItem.Builder = GridItem.Builder()
            .setImage(
                CarIcon.Builder(
                    IconCompat.createWithResource(
                        carContext,
                        R.drawable.money
                    )
                ).build()
            )
        if (resources == null || itemBuilderMoney.setTitle(resources!!.getString(R.string.charge_item3)) == null) {
            itemBuilderMoney.setTitle(carContext.getString(R.string.charge_item3))
        }
        // The cost is shown as returned, and only the placeholder "...€" carries a currency sign.
        val money = if (metrics != null) if (metrics!!.cost() != null) metrics!!.cost()!!
            else "...€" else "...€"
        listBuilder.addItem(
            itemBuilderMoney.setText(
                money
            ).setOnClickListener {
                showMoneyToast()
            }.build()
        )
        val itemBuilderTime: GridItem.Builder = GridItem.Builder()
            .setImage(
                CarIcon.Builder(
                    IconCompat.createWithResource(
                        carContext,
                        R.drawable.time
                    )
                ).build()
            )
        if (resources == null || itemBuilderTime.setTitle(resources!!.getString(R.string.charge_item2)) == null) {
            itemBuilderTime.setTitle(carContext.getString(R.string.charge_item2))
        }
        // A missing session, a null duration and the exact string "0m" all show "-m"; any other
        // value, such as "42m", is shown unchanged.
        val durationStr =
            if (metrics != null) if (metrics!!.duration() != null) (if (metrics!!.duration() == "0m"
            ) "-m" else metrics!!.duration()!!) else "-m" else "-m"
        listBuilder.addItem(
            itemBuilderTime.setText(durationStr).setOnClickListener {
                showTimeToast()
            }.build()
        )
        val itemBuilderPower: GridItem.Builder = GridItem.Builder()
            .setImage(
                CarIcon.Builder(
                    IconCompat.createWithResource(
                        carContext,
                        R.drawable.power
                    )
                ).build()
            )
        if (resources == null || itemBuilderPower.setTitle(resources!!.getString(R.string.charge_item4)) == null) {
            itemBuilderPower.setTitle(carContext.getString(R.string.charge_item4))
        }
        // Power is converted with toString and no unit is appended, so only the "-kW" placeholder
        // has one.
        val power = if (metrics != null) if (metrics!!.power() != null) metrics!!.power()!!
            .toString() else "-kW" else "-kW"
        listBuilder.addItem(
            itemBuilderPower.setText(
                power
            ).setOnClickListener {
                showPowerToast()
            }.build()
        )
        val itemBuilderSpeedMs: GridItem.Builder = GridItem.Builder()
            .setImage(
                CarIcon.Builder(
                    IconCompat.createWithResource(
                        carContext,
                        R.drawable.speed
                    )
                ).build()
            )
        if (resources == null || itemBuilderSpeedMs.setTitle(resources!!.getString(R.string.charge_item6)) == null) {
            itemBuilderSpeedMs.setTitle(carContext.getString(R.string.charge_item6))
        }
        // Speed is formatted like power: toString with no unit, and "...km/h" when either the
        // session or the value is missing.
        val speedMs = if (metrics != null) if (metrics!!.speed() != null) metrics!!.speed()!!
            .toString() else "...km/h" else "...km/h"
        listBuilder.addItem(
            itemBuilderSpeedMs.setText(
                speedMs
            ).setOnClickListener {
                showSpeedToast()
            }.build()
        )
        // Uses the same fallback rule as the tile titles, here for the template's header title.
        if (resources == null || templateBuilder.setTitle(resources!!.getString(R.string.charge_title)) == null) {
            templateBuilder.setTitle(carContext.getString(R.string.charge_title))
        }
        val actionBuilderStrip: ActionStrip.Builder = ActionStrip.Builder()
        val actionBuilderRefresh: Action.Builder = Action.Builder()
        actionBuilderRefresh.setIcon(
            CarIcon.Builder(
                IconCompat.createWithResource(
                    carContext,
                    R.drawable.ic_baseline_refresh_24
                )
            ).build()
        )
        // Refresh stays available in the loading state; refreshCharge itself does nothing while no
        // transaction id exists.
        actionBuilderRefresh.setOnClickListener {
            refreshCharge()
        }
        actionBuilderStrip.addAction(actionBuilderRefresh.build())
        val actionBuilderStop: Action.Builder = Action.Builder()
        // The stop action has a title but no icon, while refresh has an icon but no title.
        if (resources == null || actionBuilderStop.setTitle(resources!!.getString(R.string.charge_stop)) == null) {
            actionBuilderStop.setTitle(carContext.getString(R.string.charge_stop))
        }
        // Tapping stop only opens the confirmation; the stop request is sent from the dialog's
        // accept callback.
        actionBuilderStop.setOnClickListener {
            showStopConfirm()
        }
        actionBuilderStrip.addAction(actionBuilderStop.build())
        templateBuilder.setActionStrip(actionBuilderStrip.build())
        // GridTemplate needs either a list or the loading flag, but not both. With a session the
        // list is attached and loading stays off; with none, only loading is set and the built
        // tiles are dropped.
        if (metrics == null || templateBuilder.setSingleList(listBuilder.build()) == null) {
            templateBuilder.setLoading(true)
        }
        return templateBuilder.build()
    }

    /**
     * The session is stored before invalidate is called, so both the rebuilt template and any open
     * stop dialog's accept callback read the new session.
     */
    fun updateMetrics(chargingMetrics: ChargeSession) {
        metrics = chargingMetrics
        invalidate()
    }


}
