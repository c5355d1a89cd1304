/*
 * Opens the multi-select Languages picker through selectMany with the shared profile-edit
 * state.
 */
package com.ralmenix.app

import android.widget.TextView
import kotlin.jvm.internal.Ref

internal class MainActivityLanguagesEditor(
    private val activity: MainActivity,
    private val details: LinkedHashMap<String, Any?>,
    private val profile: Map<*, *>,
    private val qa: List<LinkedHashMap<String, String>>,
    private val aboutMe: Ref.ObjectRef<String>,
    private val relationship: Ref.ObjectRef<String>,
    private val children: Ref.ObjectRef<String>,
    private val profession: Ref.ObjectRef<String>,
    private val editorSaveStatus: Ref.ObjectRef<TextView?>,
    private val fallbackName: String,
    private val renderEditor: Ref.ObjectRef<(() -> Unit)?>,
) : () -> Unit {
    override fun invoke() {
        // Passes the title, the key "languages" and seven fixed options. Unlike the Education
        // editor, it gives no current value or setter, so reading and storing picks is left to
        // selectMany.
        selectMany(activity, details, profile, qa, aboutMe, relationship, children, profession, editorSaveStatus, fallbackName, renderEditor, "Languages I Know", "languages", listOf("English", "French", "Hausa", "Igbo", "Pidgin", "Spanish", "Yoruba"))
    }
}
