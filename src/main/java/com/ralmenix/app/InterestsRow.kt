/*
 * Opens a multiple-choice picker for interests when invoked. It passes the shared editor state
 * holders together with a title, a details key and a fixed list of thirteen options.
 */
package com.ralmenix.app

import android.widget.TextView
import kotlin.jvm.internal.Ref

internal class InterestsRow(
    private val activity: MainActivity,
    private val details: LinkedHashMap<String, Any?>,
    private val profile: Map<*, *>,
    private val qa: MutableList<LinkedHashMap<String, String>>,
    private val aboutMe: Ref.ObjectRef<String>,
    private val relationship: Ref.ObjectRef<String>,
    private val children: Ref.ObjectRef<String>,
    private val profession: Ref.ObjectRef<String>,
    private val editorSaveStatus: Ref.ObjectRef<TextView?>,
    private val fallbackName: String,
    private val renderEditor: Ref.ObjectRef<(() -> Unit)?>,
) : () -> Unit {
    override fun invoke() {
        // No current value or selection handler is passed, unlike the single-choice rows.
        // selectMany instead receives the details map and the "interests" key along with the
        // option list.
        selectMany(activity, details, profile, qa, aboutMe, relationship, children, profession, editorSaveStatus, fallbackName, renderEditor, "Interests", "interests", listOf("Art", "Books", "Cooking", "Dance", "Faith", "Fitness", "Food", "Music", "Nature", "Photography", "Sports", "Travel", "Volunteering"))
    }
}
