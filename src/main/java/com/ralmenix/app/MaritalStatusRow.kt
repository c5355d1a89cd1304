/*
 * Opens the single-choice picker for marital status when invoked. It passes the whole set of
 * editor state holders to selectOne, so the picker works on the same state as the other
 * rows.
 */
package com.ralmenix.app

import android.widget.TextView
import kotlin.jvm.internal.Ref

internal class MaritalStatusRow(
    private val relationshipOptions: Array<String>,
    private val relationship: Ref.ObjectRef<String>,
    private val activity: MainActivity,
    private val renderEditor: Ref.ObjectRef<(() -> Unit)?>,
    private val profile: Map<*, *>,
    private val details: LinkedHashMap<String, Any?>,
    private val qa: MutableList<LinkedHashMap<String, String>>,
    private val aboutMe: Ref.ObjectRef<String>,
    private val children: Ref.ObjectRef<String>,
    private val profession: Ref.ObjectRef<String>,
    private val editorSaveStatus: Ref.ObjectRef<TextView?>,
    private val fallbackName: String,
) : () -> Unit {
    override fun invoke() {
        // This row differs from the detail rows. Its options come from the caller's
        // relationshipOptions array, copied to a list on each invoke. Its value is read from and
        // written to the relationship Ref, not the details map.
        selectOne(activity, renderEditor, profile, details, qa, aboutMe, relationship, children, profession, editorSaveStatus, fallbackName, "Marital Status", relationshipOptions.toList(), relationship.element, MaritalStatusSelected(relationship))
    }
}
