package util

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

object LocaleUtil {
    /**
     * Returns a context whose resources are in the given language.
     */
    fun wrapContext(context: Context, language: String): Context {
        val configuration = Configuration(context.resources.configuration)
        configuration.setLocale(Locale(language))
        return context.createConfigurationContext(configuration)
    }
}
