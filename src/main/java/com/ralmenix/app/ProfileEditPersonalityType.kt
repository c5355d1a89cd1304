/*
 * Opens a single-choice picker for the personality-type field, backed by the "personalityType"
 * entry of the shared details map. selectOne receives the title, sixteen
 * four-letter types plus "Not sure", the text currently stored under that key, and a
 * ProfileEditPersonalityTypeSetter bound to the same map instance, so a pick lands where the next
 * edit call reads it.
 */
package com.ralmenix.app

import android.widget.TextView
import java.util.LinkedHashMap
import kotlin.jvm.internal.Ref

/**
 * aboutMe, relationship, children and profession share the type Ref<String>, so positional
 * arguments in the wrong order would still compile.
 */
class ProfileEditPersonalityType(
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
        // "Not sure" is an ordinary option, saved as text just like a type code.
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
            title = "Personality Type",
            options = listOf("ISTJ", "ISFJ", "INFJ", "INTJ", "ISTP", "ISFP", "INFP", "INTP", "ESTP", "ESFP", "ENFP", "ENTP", "ESTJ", "ESFJ", "ENFJ", "ENTJ", "Not sure"),
            currentValue = detailText(details, "personalityType"),
            setValue = ProfileEditPersonalityTypeSetter(details)
        )
    }
}
