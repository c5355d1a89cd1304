/*
 * Opens the profession text editor when invoked. When the user confirms, the result goes to a
 * ProfessionConfirmed callback built from the same shared holders.
 */
package com.ralmenix.app

import android.widget.TextView
import kotlin.jvm.internal.Ref

internal class ProfessionRow(
    private val profession: Ref.ObjectRef<String>,
    private val renderEditor: Ref.ObjectRef<(() -> Unit)?>,
    private val profile: Map<*, *>,
    private val details: LinkedHashMap<String, Any?>,
    private val qa: MutableList<LinkedHashMap<String, String>>,
    private val aboutMe: Ref.ObjectRef<String>,
    private val relationship: Ref.ObjectRef<String>,
    private val children: Ref.ObjectRef<String>,
    private val editorSaveStatus: Ref.ObjectRef<TextView?>,
    private val activity: MainActivity,
    private val fallbackName: String,
) : () -> Unit {
    override fun invoke() {
        // The initial text is read from the profession holder at invoke time. The confirmation
        // handler shares this row's holders, so a confirmed value updates, saves and re-renders
        // the same editor state.
        editText(activity, "Profession", profession.element, 60, ProfessionConfirmed(profession, renderEditor, profile, details, qa, aboutMe, relationship, children, editorSaveStatus, activity, fallbackName))
    }
}
