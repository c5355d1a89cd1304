/*
 * Opens the single-choice Education picker through selectOne. It supplies the shared
 * profile-edit state, a fixed list of education levels, the current value and a setter for the
 * pick.
 */
package com.ralmenix.app

import android.widget.TextView
import kotlin.jvm.internal.Ref

internal class MainActivityEducationEditor(
    private val profile: Map<*, *>,
    private val details: LinkedHashMap<String, Any?>,
    private val activity: MainActivity,
    private val renderEditor: Ref.ObjectRef<(() -> Unit)?>,
    private val qa: List<LinkedHashMap<String, String>>,
    private val aboutMe: Ref.ObjectRef<String>,
    private val relationship: Ref.ObjectRef<String>,
    private val children: Ref.ObjectRef<String>,
    private val profession: Ref.ObjectRef<String>,
    private val editorSaveStatus: Ref.ObjectRef<TextView?>,
    private val fallbackName: String,
) : () -> Unit {
    override fun invoke() {
        // The current value comes from detailText for the key "education", which
        // is also given the profile's educationLevel, with a null one turned into an empty string.
        // The lambda stores the pick under the same key through setTextDetail.
        selectOne(activity, renderEditor, profile, details, qa, aboutMe, relationship, children, profession, editorSaveStatus, fallbackName, "Education", listOf("High school", "Technical / vocational", "Some college", "Bachelor's degree", "Master's degree", "Doctorate", "Prefer not to say"), detailText(details, "education", profile["educationLevel"]?.toString() ?: ""), { level -> setTextDetail(details, "education", level) })
    }
}
