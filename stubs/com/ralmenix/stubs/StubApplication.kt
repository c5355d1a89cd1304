/*
 * Stand-in application for Robolectric runs (robolectric.properties names it): before the app
 * starts it installs AndroidKeyStoreStandIn, because Robolectric has no Android Keystore, and it
 * empties FileProvider's path cache, which a device's fresh app process would not have kept.
 */
package com.ralmenix.stubs

import android.app.Application
import androidx.core.content.FileProvider

class StubApplication : Application() {
    override fun onCreate() {
        AndroidKeyStoreStandIn.install()
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        super.onCreate()
    }
}
