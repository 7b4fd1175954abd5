/*
 * Wraps one private SharedPreferences store in a lazily created singleton and mirrors the saved
 * profile values into companion fields. The first getInstance call builds the instance, and its
 * init reads the stored strings into those fields, so they stay at their defaults until
 * getInstance has run. saveData writes strings and booleans, and getData reads them back using a
 * type token. clearProfileData blanks some of the values both on disk and in memory.
 */
package ru.caltanex.crim

import android.content.Context
import android.content.SharedPreferences
import java.util.ArrayList
import ru.caltanex.crim.data.model.region.BenefitModel
import ru.caltanex.crim.data.model.region.PPKModel
import ru.caltanex.crim.data.model.region.SaleCategoryModel

class AppPreferences private constructor(context: Context) {

    companion object {
        private var appPreferences: AppPreferences? = null

        var ppk: PPKModel? = null

        /**
         * Later calls return the first instance and ignore the context passed in.
         */
        fun getInstance(context: Context): AppPreferences? {
            if (appPreferences == null) {
                appPreferences = AppPreferences(context)
            }
            return appPreferences
        }

        var firstLaunch = true

        var keyClient = ""
        var hash = ""
        var email = ""
        var phone = ""
        var ppkId = ""
        var regionId = ""
        var region = ""
        var pushToken = ""

        var benefits = ArrayList<BenefitModel>()
        var categories = ArrayList<SaleCategoryModel>()
    }

    private val sharedPreferences: SharedPreferences? = context.getSharedPreferences(
            "Caltanex.Crim",
            Context.MODE_PRIVATE)

    init {
        keyClient = getData("key_client", String).toString()
        // An empty saved key_client leaves firstLaunch true, because getData returns an empty
        // string for a missing key.
        if (keyClient.isNotBlank()) firstLaunch = false
        hash = getData("hash", String).toString()
        email = getData("email", String).toString()
        phone = getData("phone", String).toString()
        ppkId = getData("ppk_id", String).toString()
        region = getData("region", String).toString()
        pushToken = getData("token", String).toString()
        regionId = getData("regionId", String).toString()
    }


    /**
     * Any other value, null included, returns before apply, so nothing is written.
     */
    fun saveData(key: String?, value: Any?) {
        val editor = sharedPreferences!!.edit()
        when (value) {
            is String -> editor.putString(key, value)
            is Boolean -> editor.putBoolean(key, value)
            else -> return
        }
        editor.apply()
    }

    /**
     * The type is matched against the String or Boolean companion object, so callers pass the bare
     * class name. Any other token returns null. A missing string reads as an empty string and a
     * missing boolean as true.
     */
    fun getData(key: String?, type: Any): Any? {
        var result: Any? = null
        if (sharedPreferences != null) {
            when (type) {
                String -> result = sharedPreferences.getString(key, "")
                Boolean -> result = sharedPreferences.getBoolean(key, true)
            }
        }
        return result
    }

    /**
     * Only hash, email and phone are cleared on disk. pushToken is reset in memory only, so the
     * next init reads the stored token again.
     */
    fun clearProfileData(){
        saveData ("hash",  "")
        saveData ("email",  "")
        saveData ("phone",  "")
        hash = ""
        email = ""
        phone = ""
        pushToken = ""
    }

}
