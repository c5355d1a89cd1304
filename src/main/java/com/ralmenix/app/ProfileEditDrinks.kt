/*
 * Opens a single-choice picker for how often the user drinks, reading the current answer from the
 * "drinks" entry of the shared details map and passing a ProfileEditDrinksSetter bound to that map
 * so a pick is written back under the same key. Everything else the constructor received goes
 * straight through to selectOne.
 */
package com.ralmenix.app

import android.widget.TextView
import java.util.LinkedHashMap
import kotlin.jvm.internal.Ref

class ProfileEditDrinks(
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
        // This option list is built separately on each call, so editing it does not change the
        // identical list in ProfileEditSmokes.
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
            title = "Drinks",
            options = listOf("Never", "Socially", "Frequently", "Prefer not to say"),
            currentValue = detailText(details, "drinks"),
            setValue = ProfileEditDrinksSetter(details)
        )
    }
}
