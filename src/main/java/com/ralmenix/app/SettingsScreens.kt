/*
 * Settings, notification preferences, the account, help and support.
 */
package com.ralmenix.app

import android.content.SharedPreferences
import android.widget.LinearLayout
import kotlin.jvm.internal.Ref

internal fun MainActivity.showSettings(host: LinearLayout, onDone: () -> Unit = {}, initial: Map<String, Any?>? = null): Unit = TODO("issue 11")

internal fun MainActivity.saveCurrentLocation(onResult: (Boolean) -> Unit): Unit = TODO("issue 11")

/** Remembers whether the approximate location was saved. */
internal class LocationSavedCallback(
    private val locationReady: Ref.BooleanRef,
    private val local: SharedPreferences,
    private val activity: MainActivity,
) : (Boolean) -> Unit {
    override fun invoke(saved: Boolean): Unit = TODO("issue 11")
}

internal fun MainActivity.showNotificationPreferences(): Unit = TODO("issue 11")

internal fun MainActivity.openWhatsAppSupport(): Unit = TODO("issue 11")

internal fun MainActivity.confirmAccountDeletion(): Unit = TODO("issue 11")

internal fun MainActivity.showHelp(host: LinearLayout, onBack: () -> Unit): Unit = TODO("issue 11")

internal fun MainActivity.showSupportChat(host: LinearLayout, onBack: () -> Unit): Unit = TODO("issue 11")

internal fun MainActivity.showSupportTicket(host: LinearLayout, ticket: Map<String, Any?>, onBack: () -> Unit): Unit = TODO("issue 11")
