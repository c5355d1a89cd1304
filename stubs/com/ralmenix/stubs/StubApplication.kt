/*
 * Stand-in application for Robolectric runs (robolectric.properties names it): before the app
 * starts it installs AndroidKeyStoreStandIn, because Robolectric has no Android Keystore.
 */
package com.ralmenix.stubs

import android.app.Application

class StubApplication : Application() {
    override fun onCreate() {
        AndroidKeyStoreStandIn.install()
        super.onCreate()
    }
}
