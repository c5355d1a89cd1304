/*
 * Opens a multi-choice picker for dietary preferences through selectMany, naming
 * the "dietaryPreferences" key and seven labels instead of supplying a current value and a setter.
 * The shared details map, the profile, the qa list, the four text Ref boxes, the status TextView
 * box and renderEditor all pass through unchanged.
 */
package com.ralmenix.app

import android.widget.TextView
import java.util.LinkedHashMap
import kotlin.jvm.internal.Ref

class ProfileEditDietaryPreferences(
    private val activity: MainActivity,
    private val details: LinkedHashMap<String, Any?>,
    private val profile: Map<*, *>,
    private val qa: List<LinkedHashMap<String, String>>,
    private val aboutMe: Ref.ObjectRef<String>,
    private val relationship: Ref.ObjectRef<String>,
    private val children: Ref.ObjectRef<String>,
    private val profession: Ref.ObjectRef<String>,
    private val editorSaveStatus: Ref.ObjectRef<TextView?>,
    private val fallbackName: String,
    private val renderEditor: Ref.ObjectRef<(() -> Unit)?>
) : () -> Unit {
    override fun invoke() {
        edit()
    }

    fun edit() {
        // "No preference" and "Other" are plain options listed with the specific diets, and their
        // text is what gets offered.
        selectMany(
            activity = activity,
            details = details,
            profile = profile,
            qa = qa,
            aboutMe = aboutMe,
            relationship = relationship,
            children = children,
            profession = profession,
            editorSaveStatus = editorSaveStatus,
            fallbackName = fallbackName,
            renderEditor = renderEditor,
            title = "Dietary Preferences",
            key = "dietaryPreferences",
            options = listOf("No preference", "Vegetarian", "Vegan", "Pescatarian", "Halal", "Gluten-free", "Other")
        )
    }
}
