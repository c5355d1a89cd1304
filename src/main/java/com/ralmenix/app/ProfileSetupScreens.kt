/*
 * Profile setup after sign-up: the live photo, where the member lives, the goals and the save,
 * and publishing the device's chat key.
 */
package com.ralmenix.app

import android.view.View
import android.widget.AdapterView
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import androidx.core.content.FileProvider
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import java.io.File
import kotlin.jvm.internal.Ref

/**
 * The spinner's positions are indexes into this sorted list, and the adapter and the selection
 * lookup both read it, so they agree only while both use this same list in the comparator's order.
 */
internal val COUNTRIES = listOf(
    "NG" to "Nigeria", "GH" to "Ghana", "KE" to "Kenya", "ZA" to "South Africa", "GB" to "United Kingdom",
    "IE" to "Ireland", "US" to "United States", "CA" to "Canada",
).sortedWith(CountryOptionsComparator())

/**
 * Keyed by the same two-letter codes as COUNTRIES, but only the values are read: the city field
 * suggests every city from every country, whichever country is chosen.
 */
private val CITIES = mapOf(
    "NG" to listOf("Lagos", "Abuja", "Ibadan", "Port Harcourt", "Kano", "Enugu", "Benin City"),
    "GH" to listOf("Accra", "Kumasi", "Tamale"), "KE" to listOf("Nairobi", "Mombasa", "Kisumu"),
    "ZA" to listOf("Johannesburg", "Cape Town", "Durban"), "GB" to listOf("London", "Manchester", "Birmingham"),
    "IE" to listOf("Dublin", "Cork"), "US" to listOf("Houston", "Atlanta", "New York"), "CA" to listOf("Toronto", "Calgary"),
)

/** Setup's first step: the live photo and where the member lives. */
internal fun MainActivity.continueProfileSetup(profile: Map<*, *>) {
    // newScreen starts a fresh column, so the step can redraw itself (after a photo, or on Back
    // from the goals) from the draft values it restores below.
    val column = newScreen()
    column.addView(label("Set up your profile", 26, ink, true))
    column.addView(label("Members see you once our team has reviewed your live photo.", 15, muted))
    column.addView(space(16))
    column.addView(label("A live photo", 18, plum, true))
    // A photo counts as taken only while its file still exists, so a null reference or a deleted
    // file both show the "take" wording.
    val taken = capturedPhoto?.isFile == true
    column.addView(label(if (taken) "Live photo taken." else "Take a photo of yourself now with the camera. Photos from the gallery can't be reviewed.", 14, muted))
    column.addView(secondaryButton(if (taken) "Retake live photo" else "Take live photo") {
        // Each attempt gets a new time-stamped file under cacheDir/camera, and mkdirs creates that
        // folder the first time, so a retake never writes over the photo being kept.
        val file = File(cacheDir, "camera/live-${System.currentTimeMillis()}.jpg").apply { parentFile?.mkdirs() }
        // The callback is set before the camera is launched because the camera result calls it.
        // Only on success is the old photo deleted and replaced; either way the step redraws with
        // the same profile.
        onLivePhoto = { saved ->
            if (saved) {
                capturedPhoto?.delete()
                capturedPhoto = file
            }
            continueProfileSetup(profile)
        }
        // getUriForFile throws unless a FileProvider with the authority "<package>.files" covers
        // the cache path, and the camera writes into the file through this content URI.
        takeLivePhoto.launch(FileProvider.getUriForFile(this, "$packageName.files", file))
    })
    column.addView(space(16))
    column.addView(label("Where you live", 18, plum, true))
    // A mutable holder shared by the spinner listener, which changes the chosen country, and the
    // Continue button, which saves it.
    val selectedCountry = Ref.ObjectRef<Pair<String, String>>()
    val savedCountry = draftPreferences.getString("registration_country", null) ?: profile["country"]?.toString()
    // The draft's code wins over the profile's. An unknown or missing code, say "FR", matches no
    // entry and falls back to the NG entry, which is in the list, so first never throws here.
    selectedCountry.element = COUNTRIES.find { it.first == savedCountry } ?: COUNTRIES.first { it.first == "NG" }
    val countryName = label(selectedCountry.element.second, 14, muted)
    val city = AutoCompleteTextView(this).apply {
        hint = "City"
        setTextColor(ink)
        // Suggestions appear after one typed character.
        threshold = 1
        setAdapter(SuggestionAdapter(this@continueProfileSetup, CITIES.values.flatten()))
    }
    column.addView(Spinner(this).apply {
        adapter = ThemedSpinnerAdapter(this@continueProfileSetup, COUNTRIES.map { it.second })
        // Selecting the restored country's index makes the spinner match selectedCountry before
        // any listener call.
        setSelection(COUNTRIES.indexOf(selectedCountry.element))
        onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) =
                CountrySelectedAction(selectedCountry, COUNTRIES, countryName)(COUNTRIES[position].second)
            override fun onNothingSelected(parent: AdapterView<*>?) = Unit
        }
    })
    column.addView(countryName)
    column.addView(city)
    // City (trimmed) and country code go to the drafts before moving on, so Back from the goals,
    // and the final save, both see them.
    val continueButton = primaryButton("Continue") {
        draftPreferences.edit()
            .putString("registration_city", city.text.toString().trim())
            .putString("registration_country", selectedCountry.element.first)
            .apply()
        showSetupGoals(profile)
    }
    // The watcher is added before the restored text is set, so setting the text goes through it.
    city.addTextChangedListener(LocationTextWatcher(continueButton, city, this))
    city.setText(draftPreferences.getString("registration_city", null) ?: profile["city"]?.toString().orEmpty())
    // Sets the button's first state from the restored text directly, whatever the watcher does.
    updateContinueButton(continueButton, city)
    column.addView(space(16))
    column.addView(continueButton)
}

internal fun MainActivity.updateContinueButton(continueButton: Button, city: EditText) {
    // Enabled only at two or more characters after trimming: " L " trims to "L" (1) and stays
    // disabled, while "Lagos" (5) enables it.
    continueButton.isEnabled = city.text.trim().length >= 2
}

/** Setup's last step: the relationship goals, then the save (or the skip when there is no live photo). */
private fun MainActivity.showSetupGoals(profile: Map<*, *>) {
    val column = newScreen()
    column.addView(textButton("‹  Back") { continueProfileSetup(profile) })
    column.addView(label("What are you looking for?", 26, ink, true))
    // Goals come from the draft set, or else from the profile's list turned into strings, or else
    // an empty set, so no chip starts checked.
    val saved = draftPreferences.getStringSet("registration_relationship_goals", null)
        ?: (profile["relationshipGoals"] as? List<*>).orEmpty().map { it.toString() }.toSet()
    val choices = ChipGroup(this)
    RELATIONSHIP_GOALS.forEach { goal ->
        choices.addView(Chip(this).apply {
            // Each chip gets a generated id so the ChipGroup can track its checked state, and it
            // starts checked when the goal is among the saved ones.
            id = View.generateViewId(); text = goal; tag = goal; isCheckable = true; isChecked = goal in saved
        })
    }
    column.addView(choices)
    column.addView(space(16))
    column.addView(primaryButton("Save profile", SignUpGoalsSaveAction(choices, this)))
}

/** Uploads the live photo with the draft's answers; the photo then waits for review. */
internal fun MainActivity.saveProfileFromDraft() {
    // Without a captured photo nothing is uploaded: setup is marked as skipped instead.
    val photo = capturedPhoto ?: return skipProfileSetup()
    val draft = draftPreferences
    // filterValues drops every null, so unanswered questions are left out. A height of "abc" fails
    // toIntOrNull and is dropped too, while relationshipGoals is always sent, as an empty list
    // when none are saved.
    val data = mapOf(
        "name" to (draft.getString("registration_name", null) ?: api.currentDisplayName()),
        "birthDate" to draft.getString("registration_birth_date", null),
        "gender" to draft.getString("registration_gender", null),
        "interestedIn" to draft.getString("registration_interested_in", null),
        "education" to draft.getString("registration_education", null),
        "heightFeet" to draft.getString("registration_height_feet", null)?.toIntOrNull(),
        "heightInches" to draft.getString("registration_height_inches", null)?.toIntOrNull(),
        "relationshipGoals" to draft.getStringSet("registration_relationship_goals", emptySet()).orEmpty().toList(),
        "city" to draft.getString("registration_city", null),
        "country" to draft.getString("registration_country", null),
    ).filterValues { it != null }
    // Only on success is the photo file deleted and the reference cleared. On failure both stay,
    // so the member can try the save again with the same photo.
    api.upload("saveProfile", data, photo, onSuccess = {
        photo.delete()
        capturedPhoto = null
        toast("Profile saved. Your photo is being reviewed.")
        openProfileOrHome()
    }, onFailure = { showError("Could not save your profile", it) })
}

internal fun MainActivity.skipProfileSetup() {
    // The skip is remembered in the draft preferences before the profile or home screen opens.
    draftPreferences.edit().putBoolean("profile_setup_skipped", true).apply()
    openProfileOrHome()
}

/** Publishes this device's chat key, so matches can start end-to-end encrypted chats. */
internal fun MainActivity.publishChatKey() {
    // If the key can't be produced, the error goes to the same handler as a failed registration,
    // and the return stops before any call is made.
    val publicKey = try {
        ChatEncryption.publicKeyForUpload(this)
    } catch (error: Exception) {
        return RegisterChatSecurityErrorHandler(this)(error)
    }
    // The server result goes to PublishChatKeyIgnoreHandler, and a failure goes to
    // RegisterChatSecurityErrorHandler.
    api.call("registerChatKey", mapOf("publicKey" to publicKey), PublishChatKeyIgnoreHandler, RegisterChatSecurityErrorHandler(this))
}
