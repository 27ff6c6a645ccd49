package util

import java.util.Locale

object Defaults {
    /** The country of the default locale, e.g. "RU"; empty when the locale has none. */
    fun defaultCountryCode(): String = Locale.getDefault().country
}
