/*
 * Opens a single-choice picker for exercise frequency. It reads the current text under "exercise"
 * from the shared details map on each edit call and gives selectOne a
 * ProfileEditExerciseSetter bound to that map, so the chosen answer is stored under the key it was
 * read from. The four answers run from most to least often.
 */
package com.ralmenix.app

import android.widget.TextView
import java.util.LinkedHashMap
import kotlin.jvm.internal.Ref

/**
 * renderEditor is a Ref holding a function, so it is forwarded as the box rather than its current
 * content.
 */
class ProfileEditExercise(
    private val details: LinkedHashMap<String, Any?>,
    private val activity: MainActivity,
    private val renderEditor: Ref.ObjectRef<(() -> Unit)?>,
    private val profile: Map<*, *>,
    private val qa: List<LinkedHashMap<String, String>>,
    private val aboutMe: Ref.ObjectRef<String>,
    private val relationship: Ref.ObjectRef<String>,
    private val children: Ref.ObjectRef<String>,
    private val profession: Ref.ObjectRef<String>,
    private val editorSaveStatus: Ref.ObjectRef<TextView?>,
    private val fallbackName: String
) : () -> Unit {
    override fun invoke() {
        edit()
    }

    fun edit() {
        selectOne(
            activity = activity,
            renderEditor = renderEditor,
            profile = profile,
            details = details,
            qa = qa,
            aboutMe = aboutMe,
            relationship = relationship,
            children = children,
            profession = profession,
            editorSaveStatus = editorSaveStatus,
            fallbackName = fallbackName,
            title = "Exercise",
            options = listOf("Daily", "A few times a week", "Sometimes", "Never"),
            currentValue = detailText(details, "exercise"),
            setValue = ProfileEditExerciseSetter(details)
        )
    }
}
