/*
 * My profile, the profile editor with its pickers, saving, and photo management.
 */
package com.ralmenix.app

import android.content.DialogInterface
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import kotlin.jvm.internal.Ref

internal fun MainActivity.loadMyProfile(host: LinearLayout, fallbackName: String, onOpenDiscovery: () -> Unit = {}): Unit = TODO("issue 10")

internal fun MainActivity.beginProfileEdit(profile: Map<*, *>, host: LinearLayout, fallbackName: String): Unit = TODO("issue 10")

internal fun MainActivity.Companion.beginProfileEditDetailText(details: Map<String, Any?>, key: String, fallback: String = ""): String = com.ralmenix.app.beginProfileEditDetailText(details, key, fallback)

internal fun beginProfileEditDetailText(details: Map<String, Any?>, key: String, fallback: String = ""): String = TODO("issue 10")

internal fun detailText(details: Map<String, Any?>, key: String, fallback: String = ""): String = beginProfileEditDetailText(details, key, fallback)

internal fun MainActivity.Companion.beginProfileEditSetTextDetail(details: MutableMap<String, Any?>, key: String, value: String): Unit = com.ralmenix.app.beginProfileEditSetTextDetail(details, key, value)

internal fun beginProfileEditSetTextDetail(details: MutableMap<String, Any?>, key: String, value: String): Unit = TODO("issue 10")

internal fun detailList(details: Map<String, Any?>, key: String): List<String> = TODO("issue 10")

internal fun setListDetail(details: MutableMap<String, Any?>, key: String, values: List<String>): Unit = TODO("issue 10")

internal fun saveProfileEdits(
    profile: Map<*, *>, details: LinkedHashMap<String, Any?>, qa: List<Map<String, String>>, aboutMe: Ref.ObjectRef<String>,
    relationship: Ref.ObjectRef<String>, children: Ref.ObjectRef<String>, profession: Ref.ObjectRef<String>,
    editorSaveStatus: Ref.ObjectRef<TextView?>, activity: MainActivity, fallbackName: String,
): Unit = TODO("issue 10")

internal fun beginProfileEditSaveProfileEdits(
    profile: Map<*, *>, details: LinkedHashMap<String, Any?>, qa: List<Map<String, String>>, aboutMe: Ref.ObjectRef<String>,
    relationship: Ref.ObjectRef<String>, children: Ref.ObjectRef<String>, profession: Ref.ObjectRef<String>,
    editorSaveStatus: Ref.ObjectRef<TextView?>, activity: MainActivity, fallbackName: String,
): Unit = saveProfileEdits(profile, details, qa, aboutMe, relationship, children, profession, editorSaveStatus, activity, fallbackName)

internal fun MainActivity.saveProfileEdits(
    profile: Map<*, *>, details: LinkedHashMap<String, Any?>, qa: List<Map<String, String>>, aboutMe: Ref.ObjectRef<String>,
    relationship: Ref.ObjectRef<String>, children: Ref.ObjectRef<String>, profession: Ref.ObjectRef<String>,
    editorSaveStatus: Ref.ObjectRef<TextView?>, fallbackName: String,
): Unit = com.ralmenix.app.saveProfileEdits(profile, details, qa, aboutMe, relationship, children, profession, editorSaveStatus, this, fallbackName)

internal fun invokeSelectOne(
    activity: MainActivity, renderEditor: Ref.ObjectRef<(() -> Unit)?>, profile: Map<*, *>, details: LinkedHashMap<String, Any?>,
    qa: List<Map<String, String>>, aboutMe: Ref.ObjectRef<String>, relationship: Ref.ObjectRef<String>, children: Ref.ObjectRef<String>,
    profession: Ref.ObjectRef<String>, editorSaveStatus: Ref.ObjectRef<TextView?>, fallbackName: String, title: String,
    options: List<String>, currentValue: String, setValue: (String) -> Unit,
): Unit = TODO("issue 10")

internal fun invokeSelectMany(
    activity: MainActivity, details: LinkedHashMap<String, Any?>, profile: Map<*, *>, qa: List<Map<String, String>>,
    aboutMe: Ref.ObjectRef<String>, relationship: Ref.ObjectRef<String>, children: Ref.ObjectRef<String>, profession: Ref.ObjectRef<String>,
    editorSaveStatus: Ref.ObjectRef<TextView?>, fallbackName: String, renderEditor: Ref.ObjectRef<(() -> Unit)?>, title: String,
    key: String, options: List<String>,
): Unit = TODO("issue 10")

/** The editor's pickers under the names the row classes call them by. */
internal object ProfileEditStep4 {
    fun selectOne(
        activity: MainActivity, renderEditor: Ref.ObjectRef<(() -> Unit)?>, profile: Map<*, *>, details: LinkedHashMap<String, Any?>,
        qa: List<Map<String, String>>, aboutMe: Ref.ObjectRef<String>, relationship: Ref.ObjectRef<String>, children: Ref.ObjectRef<String>,
        profession: Ref.ObjectRef<String>, editorSaveStatus: Ref.ObjectRef<TextView?>, fallbackName: String, title: String,
        options: List<String>, currentValue: String, setValue: (String) -> Unit,
    ): Unit = invokeSelectOne(activity, renderEditor, profile, details, qa, aboutMe, relationship, children, profession, editorSaveStatus, fallbackName, title, options, currentValue, setValue)

    fun selectMany(
        activity: MainActivity, details: LinkedHashMap<String, Any?>, profile: Map<*, *>, qa: List<Map<String, String>>,
        aboutMe: Ref.ObjectRef<String>, relationship: Ref.ObjectRef<String>, children: Ref.ObjectRef<String>, profession: Ref.ObjectRef<String>,
        editorSaveStatus: Ref.ObjectRef<TextView?>, fallbackName: String, renderEditor: Ref.ObjectRef<(() -> Unit)?>, title: String,
        key: String, options: List<String>,
    ): Unit = invokeSelectMany(activity, details, profile, qa, aboutMe, relationship, children, profession, editorSaveStatus, fallbackName, renderEditor, title, key, options)
}

internal fun invokeEditText(activity: MainActivity, title: String, current: String, maxLength: Int, onSave: (String) -> Unit): Unit = TODO("issue 10")

internal fun onPickedCore(
    onPicked: (String) -> Unit, options: List<*>, renderEditor: Ref.ObjectRef<*>, profile: Map<*, *>, details: LinkedHashMap<*, *>,
    qa: List<*>, aboutMe: Ref.ObjectRef<*>, relationship: Ref.ObjectRef<*>, children: Ref.ObjectRef<*>, profession: Ref.ObjectRef<*>,
    editorSaveStatus: Ref.ObjectRef<*>, activity: MainActivity, fallbackName: String, dialog: DialogInterface, which: Int,
): Unit = TODO("issue 10")

internal fun onMultiChoiceCore(
    options: List<*>, chosen: List<*>, key: String, details: LinkedHashMap<*, *>, profile: Map<*, *>, qa: List<*>,
    aboutMe: Ref.ObjectRef<*>, relationship: Ref.ObjectRef<*>, children: Ref.ObjectRef<*>, profession: Ref.ObjectRef<*>,
    editorSaveStatus: Ref.ObjectRef<*>, activity: MainActivity, fallbackName: String, dialog: DialogInterface, which: Int, isChecked: Boolean,
): Unit = TODO("issue 10")

internal fun editQuestion(
    questions: List<String>, activity: MainActivity, qa: MutableList<LinkedHashMap<String, String>>, details: LinkedHashMap<String, Any?>,
    renderEditor: Ref.ObjectRef<(() -> Unit)?>, profile: Map<*, *>, aboutMe: Ref.ObjectRef<String>, relationship: Ref.ObjectRef<String>,
    children: Ref.ObjectRef<String>, profession: Ref.ObjectRef<String>, editorSaveStatus: Ref.ObjectRef<TextView?>, fallbackName: String,
    index: Int?,
): Unit = TODO("issue 10")

internal fun MainActivity.Companion.onChoicePickedCore(
    options: List<*>, activity: MainActivity, entry: LinkedHashMap<*, *>, index: Int?, qa: List<*>, details: LinkedHashMap<*, *>,
    renderEditor: Ref.ObjectRef<*>, profile: Map<*, *>, aboutMe: Ref.ObjectRef<*>, relationship: Ref.ObjectRef<*>,
    children: Ref.ObjectRef<*>, profession: Ref.ObjectRef<*>, editorSaveStatus: Ref.ObjectRef<*>, fallbackName: String,
    dialog: DialogInterface, which: Int,
): Unit = TODO("issue 10")

internal fun MainActivity.Companion.onOptionPickedCore(
    input: EditText, activity: MainActivity, label: String, index: Int?, qa: List<*>, details: LinkedHashMap<*, *>,
    renderEditor: Ref.ObjectRef<*>, profile: Map<*, *>, aboutMe: Ref.ObjectRef<*>, relationship: Ref.ObjectRef<*>,
    children: Ref.ObjectRef<*>, profession: Ref.ObjectRef<*>, editorSaveStatus: Ref.ObjectRef<*>, fallbackName: String,
    dialog: DialogInterface, which: Int,
): Unit = TODO("issue 10")

internal fun MainActivity.showPhotoManagement(host: LinearLayout?, onBack: () -> Unit = {}): Unit = TODO("issue 10")

internal fun MainActivity.returnToEditor(photoUrl: Ref.ObjectRef<String>, photoGallery: Ref.ObjectRef<Any?>, renderEditor: Ref.ObjectRef<(() -> Unit)?>): Unit =
    beginProfileEditReturnToEditor(photoUrl, photoGallery, renderEditor)

internal fun MainActivity.beginProfileEditReturnToEditor(photoUrl: Ref.ObjectRef<String>, photoGallery: Ref.ObjectRef<Any?>, renderEditor: Ref.ObjectRef<(() -> Unit)?>): Unit = TODO("issue 10")

internal fun onClickCore(activity: MainActivity, container: LinearLayout, firstRef: Ref.ObjectRef<*>, secondRef: Ref.ObjectRef<*>, thirdRef: Ref.ObjectRef<*>, view: View): Unit = TODO("issue 10")

internal fun MainActivity.onProfilePhotoPicked(uri: Uri?): Unit = TODO("issue 10")
