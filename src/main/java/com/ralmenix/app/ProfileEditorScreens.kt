/*
 * My profile, the profile editor with its pickers, saving, and photo management.
 */
package com.ralmenix.app

import android.content.DialogInterface
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.InputFilter
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.bumptech.glide.Glide
import java.io.File
import kotlin.jvm.internal.Ref

/**
 * The photo-management screen hides "Add photo" once this many photos exist.
 */
private const val MAX_PHOTOS = 6
private val MARITAL_STATUSES = arrayOf("Never married", "Separated", "Divorced", "Widowed")
private val QUESTIONS = listOf(
    "My ideal weekend is…", "A value I live by is…", "The way to my heart is…",
    "I'm looking for someone who…", "My family means to me…", "In five years I see myself…",
)

/**
 * Wraps a value in a mutable reference so several callbacks can share and change it.
 */
private fun <T> ref(value: T) = Ref.ObjectRef<T>().apply { element = value }

/**
 * A missing key or a null value becomes an empty string.
 */
private fun text(profile: Map<*, *>, key: String) = profile[key]?.toString().orEmpty()

/**
 * Copies the nested details map with its keys turned into strings; when details is absent or is
 * not a map, the result is empty.
 */
private fun detailsOf(profile: Map<*, *>) = LinkedHashMap<String, Any?>().apply {
    (profile["details"] as? Map<*, *>)?.forEach { (key, value) -> put(key.toString(), value) }
}

/**
 * Keeps only the map entries of the qa list and copies each one with string keys and values, where
 * null becomes an empty string; a missing list gives an empty, mutable result.
 */
private fun qaOf(profile: Map<*, *>) = (profile["qa"] as? List<*>).orEmpty().filterIsInstance<Map<*, *>>().mapTo(ArrayList()) { item ->
    LinkedHashMap<String, String>().apply { item.forEach { (key, value) -> put(key.toString(), value?.toString().orEmpty()) } }
}

/** The ten personal and six lifestyle fields of a loaded profile, as the editor's rows show them. */
private fun profileFields(profile: Map<*, *>): List<Pair<String, String>> {
    val details = detailsOf(profile)
    // A list field is shown as its items joined by ", ", so an absent list becomes an empty
    // string.
    fun list(key: String) = detailList(details, key).joinToString(", ")
    // Education falls back to the top-level educationLevel when details has no education entry.
    // There are 16 pairs, and loadMyProfile's completeness score counts them.
    return listOf(
        "Marital Status" to text(profile, "maritalStatus"), "Children" to text(profile, "children"),
        "Want Children" to detailText(details, "wantChildren"), "Profession" to text(profile, "profession"),
        "Interests" to list("interests"), "Education" to detailText(details, "education", text(profile, "educationLevel")),
        "Languages" to list("languages"), "Zodiac" to detailText(details, "zodiac"),
        "Personality Type" to detailText(details, "personalityType"), "Love Languages" to list("loveLanguages"),
        "Drinks" to detailText(details, "drinks"), "Smokes" to detailText(details, "smokes"), "Favourite Pets" to list("favouritePets"),
        "Exercise" to detailText(details, "exercise"), "Dietary Preferences" to list("dietaryPreferences"),
        "Sleeping Habits" to detailText(details, "sleepingHabits"),
    )
}

@Suppress("UNCHECKED_CAST")
private fun saveFromDialog(
    profile: Map<*, *>, details: LinkedHashMap<*, *>, qa: List<*>, aboutMe: Ref.ObjectRef<*>, relationship: Ref.ObjectRef<*>,
    children: Ref.ObjectRef<*>, profession: Ref.ObjectRef<*>, editorSaveStatus: Ref.ObjectRef<*>, activity: MainActivity, fallbackName: String,
) = saveProfileEdits(profile, details as LinkedHashMap<String, Any?>, qa as List<Map<String, String>>, aboutMe as Ref.ObjectRef<String>,
    relationship as Ref.ObjectRef<String>, children as Ref.ObjectRef<String>, profession as Ref.ObjectRef<String>,
    editorSaveStatus as Ref.ObjectRef<TextView?>, activity, fallbackName)

@Suppress("UNCHECKED_CAST")
private fun render(renderEditor: Ref.ObjectRef<*>) = (renderEditor.element as () -> Unit)()

internal fun MainActivity.loadMyProfile(host: LinearLayout, fallbackName: String, onOpenDiscovery: () -> Unit = { showHome(fallbackName) }) {
    host.removeAllViews()
    val header = LinearLayout(this).apply {
        gravity = Gravity.CENTER_VERTICAL
        addView(label("My profile", 22, ink, true), LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f))
        addView(textButton("Refresh", ReloadProfileAction(this@loadMyProfile, host, fallbackName, onOpenDiscovery)))
    }
    host.addView(header, LinearLayout.LayoutParams(MATCH_PARENT, dp(52)))
    host.addView(label("Loading your profile…", 15, muted))
    api.call("getMyProfile", onSuccess = { profile ->
        host.removeViews(1, host.childCount - 1)
        host.addView(ImageView(this).apply {
            scaleType = ImageView.ScaleType.CENTER_CROP; contentDescription = "Your profile photo"
            Glide.with(this@loadMyProfile).load(profile["photoUrl"]).centerCrop().error(R.drawable.ralmenix_icon).into(this)
        }, LinearLayout.LayoutParams(MATCH_PARENT, dp(260)))
        val name = text(profile, "name").ifBlank { fallbackName }
        host.addView(label(listOfNotNull(name, (profile["age"] as? Number)?.toInt()).joinToString(", "), 24, ink, true))
        host.addView(label(listOf(text(profile, "city"), text(profile, "country")).filter { it.isNotBlank() }.joinToString(", "), 14, muted))
        val fields = profileFields(profile).filter { it.second.isNotBlank() }
        val qa = qaOf(profile)
        val filled = fields.size + listOf(text(profile, "photoUrl"), text(profile, "aboutMe")).count { it.isNotBlank() } + (if (qa.isEmpty()) 0 else 1)
        host.addView(label("Profile ${filled * 100 / 19}% complete", 15, plum, true))
        host.addView(space(10))
        host.addView(primaryButton("Edit profile", EditProfileAction(this, profile, host, fallbackName)))
        text(profile, "aboutMe").takeIf { it.isNotBlank() }?.let { host.addView(space(10)); host.addView(card("About me", it)) }
        if (fields.isNotEmpty()) { host.addView(space(10)); host.addView(card("Details", fields.joinToString("\n") { "${it.first}: ${it.second}" })) }
        qa.forEach { host.addView(space(10)); host.addView(card(it["question"].orEmpty(), it["answer"].orEmpty())) }
        host.addView(space(16))
        host.addView(secondaryButton("Ralmenix Plus plans", ShowPlansAction(this, host, fallbackName, onOpenDiscovery)))
        host.addView(textButton("Try Ralmenix Plus", ShowTryPlusPlansAction(this, host, fallbackName, onOpenDiscovery)))
        host.addView(textButton("Discover people", onOpenDiscovery))
    }, onFailure = ProfileErrorHandler(host, header, this))
}

internal fun MainActivity.beginProfileEdit(profile: Map<*, *>, host: LinearLayout, fallbackName: String) {
    // The renderer is handed its own holder, so the dialogs opened from the editor can call
    // renderEditor.element to redraw it after a change.
    val renderEditor = Ref.ObjectRef<(() -> Unit)?>()
    // Each editable value gets its own mutable reference, seeded from the loaded profile, which
    // the editor and its dialogs then share.
    renderEditor.element = ProfileEditRenderer(
        host, this, ref(text(profile, "maritalStatus")), ref(text(profile, "children")), ref(text(profile, "profession")), profile,
        ref(text(profile, "photoUrl")), ref(text(profile, "aboutMe")), qaOf(profile), Ref.ObjectRef(), ref<Any?>(profile["photos"]), fallbackName,
        detailsOf(profile), MARITAL_STATUSES, renderEditor, Ref.ObjectRef(), Handler(Looper.getMainLooper()), QUESTIONS,
    )
    // The holder is filled just above, so the non-null assertion holds for this first draw.
    renderEditor.element!!()
}

/**
 * Null and missing values both return the fallback, which is an empty string unless one is given.
 */
internal fun detailText(details: Map<String, Any?>, key: String, fallback: String = ""): String = details[key]?.toString() ?: fallback

internal fun setTextDetail(details: MutableMap<String, Any?>, key: String, value: String) {
    details[key] = value
}

internal fun detailList(details: Map<String, Any?>, key: String): List<String> = (details[key] as? List<*>).orEmpty().mapNotNull { it?.toString() }

internal fun setListDetail(details: MutableMap<String, Any?>, key: String, values: List<String>) {
    // toList stores a copy, so later edits to the caller's list, such as the mutable list that
    // onMultiChoiceCore changes, do not alter the saved value.
    details[key] = values.toList()
}

internal fun saveProfileEdits(
    profile: Map<*, *>, details: LinkedHashMap<String, Any?>, qa: List<Map<String, String>>, aboutMe: Ref.ObjectRef<String>,
    relationship: Ref.ObjectRef<String>, children: Ref.ObjectRef<String>, profession: Ref.ObjectRef<String>,
    editorSaveStatus: Ref.ObjectRef<TextView?>, activity: MainActivity, fallbackName: String,
) {
    // The status label may be null, in which case the save runs with no visible status text.
    editorSaveStatus.element?.text = "Saving…"
    // Fresh copies of the details and of each question entry go into the request, so edits made
    // after this call do not change what is sent.
    val edits = mapOf(
        "details" to LinkedHashMap(details), "qa" to qa.map { LinkedHashMap(it) }, "aboutMe" to aboutMe.element,
        "maritalStatus" to relationship.element, "children" to children.element, "profession" to profession.element,
    )
    // On failure the status text is cleared before the error handler runs, so "Saving…" does not
    // stay on screen.
    activity.api.call("updateProfile", edits, { editorSaveStatus.element?.text = "Saved" }, {
        editorSaveStatus.element?.text = ""
        BeginProfileEditSaveErrorHandler(activity)(it)
    })
}

internal fun MainActivity.saveProfileEdits(
    profile: Map<*, *>, details: LinkedHashMap<String, Any?>, qa: List<Map<String, String>>, aboutMe: Ref.ObjectRef<String>,
    relationship: Ref.ObjectRef<String>, children: Ref.ObjectRef<String>, profession: Ref.ObjectRef<String>,
    editorSaveStatus: Ref.ObjectRef<TextView?>, fallbackName: String,
): Unit = com.ralmenix.app.saveProfileEdits(profile, details, qa, aboutMe, relationship, children, profession, editorSaveStatus, this, fallbackName)

internal fun selectOne(
    activity: MainActivity, renderEditor: Ref.ObjectRef<(() -> Unit)?>, profile: Map<*, *>, details: LinkedHashMap<String, Any?>,
    qa: List<Map<String, String>>, aboutMe: Ref.ObjectRef<String>, relationship: Ref.ObjectRef<String>, children: Ref.ObjectRef<String>,
    profession: Ref.ObjectRef<String>, editorSaveStatus: Ref.ObjectRef<TextView?>, fallbackName: String, title: String,
    options: List<String>, currentValue: String, setValue: (String) -> Unit,
) {
    AlertDialog.Builder(activity).setTitle(title)
        .setSingleChoiceItems(options.toTypedArray(), options.indexOf(currentValue), MainActivityProfileDialogListener(
            setValue, options, renderEditor, profile, details, qa, aboutMe, relationship, children, profession, editorSaveStatus, activity, fallbackName,
        )).setNegativeButton("Cancel", null).show()
}

internal fun selectMany(
    activity: MainActivity, details: LinkedHashMap<String, Any?>, profile: Map<*, *>, qa: List<Map<String, String>>,
    aboutMe: Ref.ObjectRef<String>, relationship: Ref.ObjectRef<String>, children: Ref.ObjectRef<String>, profession: Ref.ObjectRef<String>,
    editorSaveStatus: Ref.ObjectRef<TextView?>, fallbackName: String, renderEditor: Ref.ObjectRef<(() -> Unit)?>, title: String,
    key: String, options: List<String>,
) {
    // The ticked items start from the values already stored under key; each option is checked
    // exactly when it is in this list.
    val chosen = detailList(details, key).toMutableList()
    AlertDialog.Builder(activity).setTitle(title)
        .setMultiChoiceItems(options.toTypedArray(), BooleanArray(options.size) { options[it] in chosen }, MainActivityMultiChoiceListener(
            options, chosen, key, details, profile, qa, aboutMe, relationship, children, profession, editorSaveStatus, activity, fallbackName,
        )).setNegativeButton("Cancel", null).setPositiveButton("Done") { _, _ -> renderEditor.element!!() }.show()
}

internal fun editText(activity: MainActivity, title: String, current: String, maxLength: Int, onSave: (String) -> Unit) {
    // The text is limited to maxLength characters on one line; onSave gets the trimmed text only
    // when Save is pressed.
    val field = activity.input(title).apply { setText(current); setSingleLine(true); filters = arrayOf(InputFilter.LengthFilter(maxLength)) }
    AlertDialog.Builder(activity).setTitle(title).setView(field).setNegativeButton("Cancel", null)
        .setPositiveButton("Save") { _, _ -> onSave(field.text.toString().trim()) }.show()
}

internal fun onPickedCore(
    onPicked: (String) -> Unit, options: List<*>, renderEditor: Ref.ObjectRef<*>, profile: Map<*, *>, details: LinkedHashMap<*, *>,
    qa: List<*>, aboutMe: Ref.ObjectRef<*>, relationship: Ref.ObjectRef<*>, children: Ref.ObjectRef<*>, profession: Ref.ObjectRef<*>,
    editorSaveStatus: Ref.ObjectRef<*>, activity: MainActivity, fallbackName: String, dialog: DialogInterface, which: Int,
) {
    // The steps go in this order: store the choice, send the whole profile, close the dialog, then
    // redraw the editor with the new value.
    onPicked(options[which].toString())
    saveFromDialog(profile, details, qa, aboutMe, relationship, children, profession, editorSaveStatus, activity, fallbackName)
    dialog.dismiss()
    render(renderEditor)
}

internal fun onMultiChoiceCore(
    options: List<*>, chosen: List<*>, key: String, details: LinkedHashMap<*, *>, profile: Map<*, *>, qa: List<*>,
    aboutMe: Ref.ObjectRef<*>, relationship: Ref.ObjectRef<*>, children: Ref.ObjectRef<*>, profession: Ref.ObjectRef<*>,
    editorSaveStatus: Ref.ObjectRef<*>, activity: MainActivity, fallbackName: String, dialog: DialogInterface, which: Int, isChecked: Boolean,
) {
    @Suppress("UNCHECKED_CAST") val list = chosen as MutableList<String>
    @Suppress("UNCHECKED_CAST") val map = details as LinkedHashMap<String, Any?>
    val item = options[which].toString()
    // Ticking appends the item and unticking removes its first occurrence; the updated list is
    // written back and the whole profile is saved on every toggle.
    if (isChecked) list.add(item) else list.remove(item)
    setListDetail(map, key, list)
    saveFromDialog(profile, details, qa, aboutMe, relationship, children, profession, editorSaveStatus, activity, fallbackName)
}

internal fun editQuestion(
    questions: List<String>, activity: MainActivity, qa: MutableList<LinkedHashMap<String, String>>, details: LinkedHashMap<String, Any?>,
    renderEditor: Ref.ObjectRef<(() -> Unit)?>, profile: Map<*, *>, aboutMe: Ref.ObjectRef<String>, relationship: Ref.ObjectRef<String>,
    children: Ref.ObjectRef<String>, profession: Ref.ObjectRef<String>, editorSaveStatus: Ref.ObjectRef<TextView?>, fallbackName: String,
    index: Int?,
) {
    // A null or out-of-range index starts a new empty entry, whose null question leaves no item
    // checked in the picker.
    val entry = index?.let { qa.getOrNull(it) } ?: LinkedHashMap()
    AlertDialog.Builder(activity).setTitle("Choose a question")
        .setSingleChoiceItems(questions.toTypedArray(), questions.indexOf(entry["question"]), MainActivityChoiceListener(
            questions, activity, entry, index, qa, details, renderEditor, profile, aboutMe, relationship, children, profession, editorSaveStatus, fallbackName,
        )).setNegativeButton("Cancel", null).show()
}

internal fun MainActivity.Companion.onChoicePickedCore(
    options: List<*>, activity: MainActivity, entry: LinkedHashMap<*, *>, index: Int?, qa: List<*>, details: LinkedHashMap<*, *>,
    renderEditor: Ref.ObjectRef<*>, profile: Map<*, *>, aboutMe: Ref.ObjectRef<*>, relationship: Ref.ObjectRef<*>,
    children: Ref.ObjectRef<*>, profession: Ref.ObjectRef<*>, editorSaveStatus: Ref.ObjectRef<*>, fallbackName: String,
    dialog: DialogInterface, which: Int,
) {
    dialog.dismiss()
    val question = options[which].toString()
    // The earlier answer is filled in only when the same question is picked again; choosing a
    // different question starts with a blank answer.
    val answer = activity.input("Your answer").apply { if (entry["question"] == question) setText(entry["answer"]?.toString()) }
    AlertDialog.Builder(activity).setTitle(question).setView(answer).setNegativeButton("Cancel", null)
        .setPositiveButton("Save", MainActivityOptionListener(
            answer, activity, question, index, qa, details, renderEditor, profile, aboutMe, relationship, children, profession, editorSaveStatus, fallbackName,
        )).show()
}

internal fun MainActivity.Companion.onOptionPickedCore(
    input: EditText, activity: MainActivity, question: String, index: Int?, qa: List<*>, details: LinkedHashMap<*, *>,
    renderEditor: Ref.ObjectRef<*>, profile: Map<*, *>, aboutMe: Ref.ObjectRef<*>, relationship: Ref.ObjectRef<*>,
    children: Ref.ObjectRef<*>, profession: Ref.ObjectRef<*>, editorSaveStatus: Ref.ObjectRef<*>, fallbackName: String,
    dialog: DialogInterface, which: Int,
) {
    val answer = input.text.toString().trim()
    // A blank answer after trimming saves nothing and leaves the questions unchanged.
    if (answer.isEmpty()) return
    @Suppress("UNCHECKED_CAST") val list = qa as MutableList<LinkedHashMap<String, String>>
    val item = linkedMapOf("question" to question, "answer" to answer)
    // A valid index replaces that entry, and anything else appends: with two entries, index 1
    // replaces the second, while null or 5 adds a third.
    if (index != null && index < list.size) list[index] = item else list.add(item)
    saveFromDialog(profile, details, qa, aboutMe, relationship, children, profession, editorSaveStatus, activity, fallbackName)
    render(renderEditor)
}

/**
 * The default back action loads the profile again and reopens the editor; its host!! is safe only
 * because this screen adds its buttons after the null check below.
 */
internal fun MainActivity.showPhotoManagement(host: LinearLayout?, onBack: () -> Unit = {
    api.call("getMyProfile", onSuccess = { beginProfileEdit(it, host!!, api.currentDisplayName() ?: "Friend") }, onFailure = BeginProfileEditReturnToEditorErrorHandler(this))
}) {
    // With no host to draw into, the home screen is shown instead.
    if (host == null) return showHome(api.currentDisplayName() ?: "Friend")
    host.removeAllViews()
    host.addView(textButton("‹  Back", onBack))
    host.addView(label("My photos", 24, ink, true))
    host.addView(label("Tap your primary live photo to replace it, or another photo to remove it. Up to $MAX_PHOTOS photos.", 14, muted))
    api.call("getMyProfile", onSuccess = { profile ->
        val photos = (profile["photos"] as? List<*>).orEmpty().filterIsInstance<Map<*, *>>()
        val back = ref<Any?>(onBack)
        val primaryId = ref(photos.firstOrNull()?.get("id"))
        photos.forEachIndexed { index, photo ->
            host.addView(ImageView(this).apply {
                scaleType = ImageView.ScaleType.CENTER_CROP
                contentDescription = if (index == 0) "Primary photo" else "Photo ${index + 1}"
                setOnClickListener(MainActivityProfileClickListener(this@showPhotoManagement, host, ref(photo["id"]), back, primaryId))
                Glide.with(this@showPhotoManagement).load(photo["photoUrl"]).centerCrop().error(R.drawable.ralmenix_icon).into(this)
            }, LinearLayout.LayoutParams(MATCH_PARENT, dp(220)).apply { topMargin = dp(10) })
        }
        if (photos.size < MAX_PHOTOS) host.addView(primaryButton("Add photo") {
            // The flag must be set before launching, because onProfilePhotoPicked discards any
            // pick made while it is false; with two photos, the upload targets slot 3.
            managingProfilePhotos = true
            pendingProfilePhotoSlot = photos.size + 1
            pendingPhotoManagementHost = host
            // After the upload, this screen is drawn again with the same host and back action.
            pendingPhotoAfterUpload = { showPhotoManagement(host, onBack) }
            pickProfilePhoto.launch("image/*")
        }, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply { topMargin = dp(16) })
    }, onFailure = { showError("Could not load your photos", it) })
}

internal fun MainActivity.returnToEditor(photoUrl: Ref.ObjectRef<String>, photoGallery: Ref.ObjectRef<Any?>, renderEditor: Ref.ObjectRef<(() -> Unit)?>) {
    api.call("getMyProfile", onSuccess = { profile ->
        photoUrl.element = text(profile, "photoUrl")
        photoGallery.element = profile["photos"]
        renderEditor.element!!()
    }, onFailure = BeginProfileEditReturnToEditorErrorHandler(this))
}

/** A tapped photo of photo management: photoId holds its id, onBackRef the screen's back action, primaryPhotoId the primary photo's id. */
internal fun onClickCore(activity: MainActivity, container: LinearLayout, photoId: Ref.ObjectRef<*>, onBackRef: Ref.ObjectRef<*>, primaryPhotoId: Ref.ObjectRef<*>, view: View) {
    @Suppress("UNCHECKED_CAST") val onBack = onBackRef.element as () -> Unit
    // Ids are compared with equals, so a photo with a null id matches a null primary id.
    if (photoId.element == primaryPhotoId.element) PhotoPrimaryChangeDialog(activity, container, onBack)()
    else PhotoRemoveDialog(activity, photoId.element.toString(), container, onBack)()
}

/** The gallery picker's result: copies the image to a file and uploads it as a gallery photo or as the new primary photo. */
internal fun MainActivity.onProfilePhotoPicked(uri: Uri?) {
    // A cancelled pick, which gives a null uri, or a pick made outside photo management resets
    // every pending photo flag and uploads nothing.
    if (uri == null || !managingProfilePhotos) {
        managingProfilePhotos = false
        replacingPrimaryProfilePhoto = false
        pendingPhotoAfterUpload = null
        return
    }
    // The timestamp in the cache file name keeps each pick in its own file.
    val file = File(cacheDir, "profile-photo-${System.currentTimeMillis()}.jpg")
    try {
        // A null stream from the resolver throws here and goes to the same error handler as a
        // failed copy.
        contentResolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
    } catch (e: Exception) {
        return PickProfilePhotoErrorHandler(file, this)(e)
    }
    // The endpoint depends on replacingPrimaryProfilePhoto, and the same slot value is sent
    // whichever endpoint is used.
    api.upload(if (replacingPrimaryProfilePhoto) "replacePrimaryPhoto" else "addProfilePhoto", mapOf("slot" to pendingProfilePhotoSlot), file,
        PickProfilePhotoSuccessHandler(file, this), PickProfilePhotoErrorHandler(file, this))
}
