/*
 * Opens a single-choice picker for smoking habits. The current answer is read from the "smokes"
 * entry of the shared details map each time edit runs, and a ProfileEditSmokesSetter holding the
 * same map writes the pick back. selectOne gets the title, four fixed answers and
 * all constructor state unchanged.
 */
package com.ralmenix.app

import android.widget.TextView
import java.util.LinkedHashMap
import kotlin.jvm.internal.Ref

class ProfileEditSmokes(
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
        // Keys and labels are literal strings, so renaming "smokes" here also means changing
        // ProfileEditSmokesSetter.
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
            title = "Smokes",
            options = listOf("Never", "Socially", "Frequently", "Prefer not to say"),
            currentValue = detailText(details, "smokes"),
            setValue = ProfileEditSmokesSetter(details)
        )
    }
}
