/*
 * Shows the in-car screen for starting a charge by typing a six-digit connector code. Typed text
 * is kept in code, checked on submit, and then handed to MainActivity for lookup while the
 * template shows a spinner. Afterwards setConnector records the found Station and asks
 * MainActivity to start charging. startCharging then clears the spinner and pushes
 * ChargeStartMessageScreen. setConnector must run before startCharging, which needs connector and
 * its connectorId to be non-null.
 */
package app.car.screens

import android.content.res.Resources
import androidx.car.app.CarContext
import androidx.car.app.CarToast
import androidx.car.app.Screen
import androidx.car.app.model.Action
import androidx.car.app.model.CarColor
import androidx.car.app.model.InputCallback
import androidx.car.app.model.ParkedOnlyOnClickListener
import androidx.car.app.model.Template
import androidx.car.app.model.signin.InputSignInMethod
import androidx.car.app.model.signin.SignInTemplate
import app.charging.model.Station
import es.dalnorel.app.MainActivity
import es.dalnorel.app.R
import app.activity.ActivityAccess

class ChargeCodeScreen(carContext: CarContext) : Screen(carContext), InputCallback {

    /**
     * Drives setLoading on the template; it is true from a valid submit until startCharging.
     */
    private var loading = false
    private var connector: Station? = null
    /**
     * Latest keyboard text, updated on every change rather than only on submit.
     */
    private var code = ""
    /**
     * Locale-specific strings from MainActivity; when null, each label falls back to carContext's
     * own resources.
     */
    private var resources: Resources? = null

    init {
        resources = (ActivityAccess.activity as MainActivity).getLocaleResources()
    }

    override fun onGetTemplate(): Template {
        // Re-read on every rebuild, so the labels follow the resources MainActivity returns at the
        // time of each invalidate.
        resources = (ActivityAccess.activity as MainActivity).getLocaleResources()

        // A numeric keyboard hidden until the user taps the field; the hint shows an example code.
        val inputTemplate = InputSignInMethod.Builder(this)
            .setShowKeyboardByDefault(false)
            .setHint(
                resources?.getString(R.string.charge_with_code_example)
                    ?: carContext.getString(R.string.charge_with_code_example)
            )
            .setKeyboardType(InputSignInMethod.KEYBOARD_NUMBER).build()

        val templateBuilder: SignInTemplate.Builder = SignInTemplate.Builder(inputTemplate)
            .setHeaderAction(Action.BACK)
            .setInstructions(
                resources?.getString(R.string.charge_with_code_instructions)
                    ?: carContext.getString(R.string.charge_with_code_instructions)
            )
            .setTitle(
                resources?.getString(R.string.charge_with_code_title)
                    ?: carContext.getString(R.string.charge_with_code_title)
            )
            .setLoading(loading)
            .addAction(
                Action.Builder()
                    .setTitle(
                        resources?.getString(R.string.charge_with_code_cancel)
                            ?: carContext.getString(R.string.charge_with_code_cancel)
                    )
                    .setOnClickListener(ParkedOnlyOnClickListener.create {
                        // ParkedOnlyOnClickListener runs this, like the start action, only while
                        // the car is parked.
                        goBack()
                    }).build()
            )
            .addAction(
                Action.Builder()
                    .setTitle(resources?.getString(R.string.charge_with_code_start)
                        ?: carContext.getString(R.string.charge_with_code_start)
                    )
                    .setBackgroundColor(CarColor.BLUE)
                    .setOnClickListener(ParkedOnlyOnClickListener.create { submitCode() }).build())

        return templateBuilder.build()
    }

    private fun submitCode() {
        // Empty input and wrong length get separate toasts. For example, "12345" has length 5 and
        // gets validation2, and no lookup is sent.
        if (code.isEmpty()) {
            CarToast.makeText(
                carContext, resources?.getString(R.string.charge_with_code_validation1)
                    ?: carContext.getString(R.string.charge_with_code_validation1),
                CarToast.LENGTH_LONG
            ).show()
            return
        }
        if (code.length != 6) {
            CarToast.makeText(
                carContext, resources?.getString(R.string.charge_with_code_validation2)
                    ?: carContext.getString(R.string.charge_with_code_validation2),
                CarToast.LENGTH_LONG
            ).show()
            return
        }
        // The spinner is set and invalidate rebuilds the template before the lookup request goes
        // out.
        loading = true
        invalidate()
        (ActivityAccess.activity as MainActivity).requestConnectorLookup(code)
    }

    private fun goBack() {
        screenManager.pop()
    }

    /**
     * Returns the submitted text as this screen's result to whatever screen set a result listener
     * when pushing it.
     */
    override fun onInputSubmitted(text: String) {
        setResult(text)
    }

    override fun onInputTextChanged(text: String) {
        code = text
    }

    /**
     * Stores the station for startCharging and starts charging at its connector; a null
     * connectorId throws.
     */
    fun setConnector(connectorLocation: Station) {
        this.connector = connectorLocation
        (ActivityAccess.activity as MainActivity).startChargeForConnector(connectorLocation.connectorId!!)
    }

    /**
     * The spinner is cleared first, so the code screen is back to normal if the user returns to it
     * later.
     */
    fun startCharging() {
        loading = false
        invalidate()
        val screen = ChargeStartMessageScreen(
            carContext,
            connector!!.connectorId!!,
            connector!!.location
        )
        (ActivityAccess.activity as MainActivity).startMessageScreen = screen
        // The new screen is registered on MainActivity as startMessageScreen before the push, and
        // the screen manager is passed to MainActivity after it.
        screenManager.push(screen)
        (ActivityAccess.activity as MainActivity).setScreenManager(screenManager)
    }
}
