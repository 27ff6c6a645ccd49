package prefs

import android.content.Context
import android.content.SharedPreferences

class AppContext(val context: Context)

/** The push SDK's own preferences, private to the app. */
val Context.preferenceStore: SharedPreferences
    get() = getSharedPreferences("vkpns_sdk_preferences", Context.MODE_PRIVATE)
