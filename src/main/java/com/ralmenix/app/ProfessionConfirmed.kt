/*
 * Handles a confirmed profession entry by storing the text, saving all profile edits and then
 * redrawing the editor. The order matters: the save reads the profession holder, and the redraw
 * should show the saved state.
 */
package com.ralmenix.app

import android.widget.TextView
import kotlin.jvm.internal.Ref

internal class ProfessionConfirmed(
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
) : (String) -> Unit {
    override fun invoke(value: String) {
        profession.element = value
        // This runs after the holder is updated, so the save sees the new profession. It gets
        // every shared holder, so pending edits to the other fields are saved as well.
        saveProfileEdits(profile, details, qa, aboutMe, relationship, children, profession, editorSaveStatus, activity, fallbackName)
        // renderEditor is set late; using it before it is assigned is an error
        (renderEditor.element ?: throw UninitializedPropertyAccessException("lateinit property renderEditor has not been initialized")).invoke()
    }
}
