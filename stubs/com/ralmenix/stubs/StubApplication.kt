/*
 * Stand-in application for Robolectric runs (robolectric.properties names it): before the app
 * starts it installs AndroidKeyStoreStandIn, because Robolectric has no Android Keystore, and it
 * empties FileProvider's path cache, which a device's fresh app process would not have kept. It
 * also gives the device what a phone has: a microphone, and a media player that plays any clip
 * (Robolectric's player plays only the clips it was told about).
 */
package com.ralmenix.stubs

import android.app.Application
import android.content.pm.PackageManager
import androidx.core.content.FileProvider
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer

class StubApplication : Application() {
    override fun onCreate() {
        AndroidKeyStoreStandIn.install()
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        shadowOf(packageManager).setSystemFeature(PackageManager.FEATURE_MICROPHONE, true)
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        super.onCreate()
    }
}
