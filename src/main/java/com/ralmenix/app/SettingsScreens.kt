/*
 * Settings, notification preferences, the account, help and support.
 */
package com.ralmenix.app

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.location.LocationManager
import android.net.Uri
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.appcompat.app.AlertDialog
import kotlin.jvm.internal.Ref

/** The discovery settings PreferencesSaved writes and discovery reads. */
internal const val DISCOVERY_PREFERENCES = "ralmenix_discovery"
/**
 * Opened with ACTION_VIEW by openWhatsAppSupport.
 */
private const val SUPPORT_WHATSAPP = "https://wa.me/15550100123"
/**
 * Pairs of server key and label. Their order sets the dialog's item indexes and the order of the
 * checked array in showNotificationPreferences.
 */
private val NOTIFICATION_OPTIONS = listOf("matches" to "New matches", "messages" to "Messages", "likes" to "Likes", "news" to "Ralmenix news")

/**
 * By default Done goes home. The loading label stays until the preferences reply replaces it; a
 * failure goes to SettingsErrorHandler.
 */
internal fun MainActivity.showSettings(host: LinearLayout, onDone: () -> Unit = ShowHelpHomeAction(this), initial: Map<String, Any?>? = null) {
    host.removeAllViews()
    host.addView(label("Loading settings…", 15, muted))
    api.call("getMemberPreferences", onSuccess = { reply -> showSettingsLoaded(host, onDone, initial, reply) }, onFailure = SettingsErrorHandler(host, this, onDone))
}

private fun MainActivity.showSettingsLoaded(host: LinearLayout, onDone: () -> Unit, initial: Map<String, Any?>?, reply: Map<*, *>) {
    val local = discoveryFilters
    // Copied into an insertion-ordered map with string keys. Every control below edits this map,
    // and nothing reaches the server until Save.
    val preferences = LinkedHashMap<String, Any?>()
    (reply["preferences"] as? Map<*, *>)?.forEach { (key, value) -> preferences[key.toString()] = value }
    // Read before initial is merged in, so the server's location can be compared with the value on
    // screen.
    val savedLocation = preferences["location"]
    // Values in initial override the server's, key by key.
    initial?.let(preferences::putAll)
    // Counts as touched when initial changed the location. For example, if the server has
    // "current" and initial has "anywhere", it starts true.
    val locationTouched = Ref.BooleanRef().apply { element = preferences["location"] != savedLocation }
    // True only when the reply's locationSaved is the Boolean true; a missing or other value gives
    // false.
    val locationReady = Ref.BooleanRef().apply { element = reply["locationSaved"] == true }
    host.removeAllViews()
    host.addView(LinearLayout(this).apply {
        gravity = Gravity.CENTER_VERTICAL
        addView(label("Settings", 26, ink, true), LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f))
        addView(textButton("Done", HeaderDoneAction(onDone)))
    })
    heading(host, "Discovery")
    host.addView(label("Show me", 14, muted))
    host.addView(RadioGroup(this).apply {
        INTERESTS.forEach { option ->
            addView(RadioButton(this@showSettingsLoaded).apply {
                // Checked when showMe equals this option exactly. A click only writes the option
                // into the map.
                id = View.generateViewId(); text = option; setTextColor(ink); isChecked = preferences["showMe"] == option
                setOnClickListener { preferences["showMe"] = option }
            })
        }
    })
    // Each hint's key is kept with its field, so the save step can write the parsed numbers back
    // under the same keys.
    val numbers = listOf("minAge" to "Minimum age", "maxAge" to "Maximum age", "distanceMiles" to "Distance in miles").map { (key, hint) ->
        key to input(hint).apply { inputType = InputType.TYPE_CLASS_NUMBER; setText(preferences[key]?.toString()) }.also(host::addView)
    }
    row(host, "Location", {
        // Opening the location options marks the location as touched, even if nothing is changed
        // in the dialog.
        locationTouched.element = true
        // A missing or blank location name is shown as "your area".
        LocationOptionsDialog(this, reply["locationName"]?.toString().orEmpty().ifBlank { "your area" }, preferences, locationReady, local)()
    })
    row(host, "Discovery filters", OpenDiscoveryFilters(this, host, onDone))
    check(host, "Only members with photos", "photosOnly", preferences)
    heading(host, "Privacy")
    check(host, "Browse invisibly", "browseInvisibly", preferences)
    check(host, "Public profile", "publicProfile", preferences)
    row(host, "Language · ${preferences["language"] ?: "English"}", LanguageMessageAction(this))
    // SaveSettingsAction shares the same map and flags, so it sees every edit made on this screen.
    val save = SaveSettingsAction(locationTouched, locationReady, this, preferences, local, onDone)
    // The holder lets SaveSettingsInvoker run a closure that is built on the next line.
    val saveSettings = Ref.ObjectRef<() -> Unit>()
    // The number fields are copied into the map first, because typing doesn't update it: "abc" or
    // an empty field becomes null, and "30" becomes 30. Then the save runs.
    saveSettings.element = {
        numbers.forEach { (key, field) -> preferences[key] = field.text.toString().toIntOrNull() }
        save()
    }
    host.addView(space(12))
    host.addView(primaryButton("Save", SaveSettingsInvoker(saveSettings)))
    heading(host, "More")
    row(host, "Membership and coins", OpenMembership(this, host, onDone))
    row(host, "Ralmenix Plus", OpenMinglePlus(this, host, onDone))
    row(host, "Notification preferences", NotificationPreferencesAction(this))
    row(host, "Support", OpenSupportChat(this, host, onDone))
    row(host, "Help", OpenHelp(this, host, onDone))
    heading(host, "Account")
    row(host, "Email address", EmailAddressDialog(this))
    row(host, "Password", PasswordResetDialog(this))
    row(host, "Export my data", { api.call("requestDataExport", onSuccess = ShowAccountSettingsExportHandler(this), onFailure = { showError("Could not export your data", it) }) })
    row(host, "Deactivate account", {
        // Deactivation is requested only when the positive button is pressed.
        confirm("Deactivate your account?", "Your profile is hidden and you are signed out.", "Deactivate") {
            api.call("deactivateAccount", onSuccess = ShowAccountSettingsSignOutHandler(this), onFailure = { showError("Could not deactivate your account", it) })
        }
    })
    row(host, "Delete account", DeleteAccount(this))
    row(host, "Sign out", SignOut(this))
}

private fun MainActivity.heading(host: LinearLayout, text: String) {
    host.addView(space(18))
    host.addView(label(text, 18, plum, true))
}

private fun MainActivity.row(host: LinearLayout, text: String, action: () -> Unit) {
    host.addView(space(8))
    host.addView(secondaryButton(text, action))
}

private fun MainActivity.check(host: LinearLayout, text: String, key: String, preferences: LinkedHashMap<String, Any?>) {
    host.addView(CheckBox(this).apply {
        // Checked only when the stored value is the Boolean true. Each toggle writes true or false
        // into the map.
        this.text = text; setTextColor(ink); isChecked = preferences[key] == true
        setOnCheckedChangeListener { _, checked -> preferences[key] = checked }
    })
}

private fun MainActivity.confirm(title: String, message: String, button: String, action: () -> Unit) {
    // Cancel has no listener, so it only dismisses the dialog.
    AlertDialog.Builder(this).setTitle(title).setMessage(message)
        .setNegativeButton("Cancel", null).setPositiveButton(button) { _, _ -> action() }.show()
}

/** Asks for the location permission if needed, reads the device's last known location and uploads it. */
internal fun MainActivity.saveCurrentLocation(onResult: (Boolean) -> Unit) {
    // Set before the request because the permission result calls it. With permission, it takes the
    // first enabled provider that has a last known location; when permission is denied or no
    // location is known, it reports false without uploading.
    locationPermissionResult = { granted ->
        val manager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val location = if (granted) manager.getProviders(true).firstNotNullOfOrNull { manager.getLastKnownLocation(it) } else null
        if (location == null) onResult(false)
        else api.call("updateLocation", mapOf("latitude" to location.latitude, "longitude" to location.longitude),
            onSuccess = { onResult(true) }, onFailure = SaveCurrentLocationUploadErrorHandler(this, onResult))
    }
    // Only coarse location is requested, so the uploaded position may be approximate.
    locationPermission.launch(Manifest.permission.ACCESS_COARSE_LOCATION)
}

/** Remembers whether the approximate location was saved. */
internal class LocationSavedCallback(
    private val locationReady: Ref.BooleanRef,
    private val local: SharedPreferences,
    private val activity: MainActivity,
) : (Boolean) -> Unit {
    override fun invoke(saved: Boolean) {
        // Only a saved location sets the shared flag and stores discovery_location_ready locally;
        // a failure leaves both unchanged.
        if (saved) {
            locationReady.element = true
            local.edit().putBoolean("discovery_location_ready", true).apply()
        }
        // The toast is shown in both cases.
        activity.toast(if (saved) "Your approximate location was updated." else "Your location was not updated.")
    }
}

internal fun MainActivity.showNotificationPreferences() {
    // Each option starts checked only when its key is true in the reply; a missing map or key
    // counts as unchecked. The dialog listener changes the checked array in place.
    api.call("getNotificationPreferences", onSuccess = { reply ->
        val current = reply["preferences"] as? Map<*, *> ?: emptyMap<String, Any?>()
        val checked = NOTIFICATION_OPTIONS.map { current[it.first] == true }.toBooleanArray()
        AlertDialog.Builder(this).setTitle("Notification preferences")
            .setMultiChoiceItems(NOTIFICATION_OPTIONS.map { it.second }.toTypedArray(), checked) { _, which, on -> checked[which] = on }
            .setNegativeButton("Cancel", null)
            .setPositiveButton("Save") { _, _ ->
                val chosen = NOTIFICATION_OPTIONS.mapIndexed { index, option -> option.first to checked[index] }.toMap()
                // All options are sent, each mapped to true or false, not only the changed ones.
                api.call("updateNotificationPreferences", mapOf("preferences" to chosen), NotificationPreferencesSaved(this)) {
                    showError("Could not save notification preferences", it)
                }
            }.show()
    }, onFailure = { showError("Could not load notification preferences", it) })
}

internal fun MainActivity.openWhatsAppSupport() {
    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(SUPPORT_WHATSAPP)))
}

internal fun MainActivity.confirmAccountDeletion() {
    // Deletion is requested only after confirmation; success goes to ConfirmAccountDeletionSignOut
    // and failure to ConfirmAccountDeletionErrorHandler.
    confirm("Delete your account?", "Your profile, matches and chats will be deleted. This cannot be undone.", "Delete") {
        api.call("requestAccountDeletion", onSuccess = ConfirmAccountDeletionSignOut(this), onFailure = ConfirmAccountDeletionErrorHandler(this))
    }
}

internal fun MainActivity.showHelp(host: LinearLayout, onBack: () -> Unit) {
    host.removeAllViews()
    host.addView(textButton("‹  Back", ShowHelpBackAction(onBack)))
    host.addView(label("Help", 26, ink, true))
    host.addView(label("Read our policies, or write to support from Settings.", 15, muted))
    row(host, "Terms of Service & Privacy", ShowTermsOfService(this))
    row(host, "Code of Conduct", ShowCodeOfConduct(this))
    // Home uses ShowHelpHomeAction, so it doesn't depend on onBack.
    row(host, "Home", ShowHelpHomeAction(this))
}

internal fun MainActivity.showSupportChat(host: LinearLayout, onBack: () -> Unit) {
    host.removeAllViews()
    host.addView(textButton("‹  Back", SupportChatBackAction(onBack)))
    host.addView(label("Support", 26, ink, true))
    val subject = input("Subject")
    val message = input("Your message")
    // Subject and message are added in that order above Send.
    listOf(subject, message).forEach(host::addView)
    host.addView(primaryButton("Send", SupportChatSendAction(subject, message, this, host, onBack)))
    heading(host, "Your requests")
    // The request is made after the heading is in place, and its result goes to
    // SupportChatListHandler with the same host and onBack.
    api.call("listSupportTickets", onSuccess = SupportChatListHandler(host, this, onBack), onFailure = SupportChatLoadErrorHandler(host, this))
}

internal fun MainActivity.showSupportTicket(host: LinearLayout, ticket: Map<String, Any?>, onBack: () -> Unit) {
    host.removeAllViews()
    // Back rebuilds the support screen, which loads the request list again, rather than calling
    // onBack.
    host.addView(textButton("‹  Back") { showSupportChat(host, onBack) })
    host.addView(label(ticket["subject"]?.toString() ?: "Support request", 22, ink, true))
    (ticket["messages"] as? List<*>).orEmpty().filterIsInstance<Map<*, *>>().forEach {
        host.addView(space(8))
        host.addView(card(if (it["from"] == "support") "Ralmenix support" else "You", it["text"]?.toString().orEmpty()))
    }
    val reply: EditText = input("Reply")
    host.addView(reply)
    // The reply field, the ticket and the way back go to SupportTicketReplyAction together.
    host.addView(primaryButton("Send reply", SupportTicketReplyAction(reply, this, ticket, host, onBack)))
}
