package ru.caltanex.crim.presentation.view

import org.junit.Assert.assertEquals
import org.junit.Test
import ru.caltanex.crim.AppPreferences
import ru.caltanex.crim.AppTest

class StartActivityTest : AppTest() {

    @Test
    fun firstLaunchGetsClientKeyAndOpensLicence() {
        val start = start(StartActivity::class.java)
        next(start, LicenseActivity::class.java)
        assertEquals(AppPreferences.keyClient, AppPreferences.getInstance(start)!!.getData("key_client", String))
        assert(AppPreferences.keyClient.isNotBlank())
    }
}
