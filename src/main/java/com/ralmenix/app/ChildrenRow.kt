/*
 * Opens the single-choice picker for the children question. It passes the shared editor state,
 * three fixed options, the holder's current value and a ChildrenSelected handler.
 */
package com.ralmenix.app

import android.widget.TextView
import kotlin.jvm.internal.Ref

internal class ChildrenRow(
    private val children: Ref.ObjectRef<String>,
    private val activity: MainActivity,
    private val renderEditor: Ref.ObjectRef<(() -> Unit)?>,
    private val profile: Map<*, *>,
    private val details: LinkedHashMap<String, Any?>,
    private val qa: MutableList<LinkedHashMap<String, String>>,
    private val aboutMe: Ref.ObjectRef<String>,
    private val relationship: Ref.ObjectRef<String>,
    private val profession: Ref.ObjectRef<String>,
    private val editorSaveStatus: Ref.ObjectRef<TextView?>,
    private val fallbackName: String,
) : () -> Unit {
    override fun invoke() {
        // ChildrenSelected stores "Prefer not to say" as an empty string. After that choice, the
        // current value passed here is empty and matches none of the listed options.
        selectOne(activity, renderEditor, profile, details, qa, aboutMe, relationship, children, profession, editorSaveStatus, fallbackName, "Children", listOf("Yes", "No", "Prefer not to say"), children.element, ChildrenSelected(children))
    }
}
