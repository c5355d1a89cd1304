/*
 * Opens a multi-choice picker for love languages through selectMany. Unlike the
 * single-choice editors, it passes a key, "loveLanguages", rather than a current value and a
 * setter object, so no separate setter class exists for this field. The five option strings and
 * all shared editor state are forwarded on each call.
 */
package com.ralmenix.app

import android.widget.TextView
import java.util.LinkedHashMap
import kotlin.jvm.internal.Ref

/**
 * Here activity comes first and renderEditor last, an order different from the single-choice
 * editors, so callers must build each kind with its own argument order.
 */
class ProfileEditLoveLanguages(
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
            title = "Love Languages",
            key = "loveLanguages",
            options = listOf("Words of affirmation", "Quality time", "Receiving gifts", "Acts of service", "Physical touch")
        )
    }
}
