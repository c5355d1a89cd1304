/*
 * Opens the single-choice picker for the want-children question. It hands selectOne the
 * shared editor state, a title, fixed options, the current value read from details and a
 * WantChildrenSelected handler.
 */
package com.ralmenix.app

import android.widget.TextView
import kotlin.jvm.internal.Ref

internal class WantChildrenRow(
    private val details: LinkedHashMap<String, Any?>,
    private val activity: MainActivity,
    private val renderEditor: Ref.ObjectRef<(() -> Unit)?>,
    private val profile: Map<*, *>,
    private val qa: MutableList<LinkedHashMap<String, String>>,
    private val aboutMe: Ref.ObjectRef<String>,
    private val relationship: Ref.ObjectRef<String>,
    private val children: Ref.ObjectRef<String>,
    private val profession: Ref.ObjectRef<String>,
    private val editorSaveStatus: Ref.ObjectRef<TextView?>,
    private val fallbackName: String,
) : () -> Unit {
    override fun invoke() {
        // This list adds "Not sure" beyond the Children row's options. Here "Prefer not to say" is
        // handed to setTextDetail as it is, while ChildrenSelected turns it into
        // an empty string.
        selectOne(activity, renderEditor, profile, details, qa, aboutMe, relationship, children, profession, editorSaveStatus, fallbackName, "Want Children", listOf("Yes", "No", "Not sure", "Prefer not to say"), detailText(details, "wantChildren"), WantChildrenSelected(details))
    }
}
