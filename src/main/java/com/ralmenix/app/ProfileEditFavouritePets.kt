/*
 * Opens a multi-choice picker for favourite pets by calling selectMany with the
 * "favouritePets" key and six fixed labels. It passes no current value or setter, so reading and
 * storing the entry is left to selectMany. The shared details map and Ref boxes are forwarded as
 * is.
 */
package com.ralmenix.app

import android.widget.TextView
import java.util.LinkedHashMap
import kotlin.jvm.internal.Ref

/**
 * The constructor order matches the other multi-choice editors, with activity first and
 * renderEditor last.
 */
class ProfileEditFavouritePets(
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
        // The options include "No pets" next to specific pets; this class puts no limit on which
        // of them can be combined.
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
            title = "Favourite Pets",
            key = "favouritePets",
            options = listOf("Dogs", "Cats", "Birds", "Fish", "Other pets", "No pets")
        )
    }
}
