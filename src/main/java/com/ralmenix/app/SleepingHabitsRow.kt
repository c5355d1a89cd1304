/*
 * Opens the single-choice picker for sleeping habits when invoked. It hands the editor's shared
 * state holders to selectOne, together with a title, a fixed option list, the current value
 * and a SleepingHabitsSelected handler.
 */
package com.ralmenix.app

import android.widget.TextView
import kotlin.jvm.internal.Ref

internal class SleepingHabitsRow(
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
        // The current value is read from details with detailText each time the row
        // is invoked, so it reflects edits made after the row was built. The chosen value goes
        // back into the same map through SleepingHabitsSelected.
        selectOne(activity, renderEditor, profile, details, qa, aboutMe, relationship, children, profession, editorSaveStatus, fallbackName, "Sleeping Habits", listOf("Early bird", "Night owl", "Flexible", "Prefer not to say"), detailText(details, "sleepingHabits"), SleepingHabitsSelected(details))
    }
}
