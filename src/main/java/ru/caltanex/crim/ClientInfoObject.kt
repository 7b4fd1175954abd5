/*
 * Holds the device maker and model, OS release, app version and a mutable id.
 */
package ru.caltanex.crim

import android.os.Build

 object ClientInfoObject{
    val device = Build.MANUFACTURER + Build.MODEL
    val osVersion: String = Build.VERSION.RELEASE
    val appVersion = "61.1.4"
    var macId = "0"
}
