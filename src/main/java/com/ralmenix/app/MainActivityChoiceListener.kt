/*
 * Relays a selection in a choice dialog to MainActivity.onChoicePickedCore, passing the option
 * list and entry map together with the same editor state that the other profile-edit listeners
 * carry.
 */
package com.ralmenix.app

import android.content.DialogInterface
import kotlin.jvm.internal.Ref

class MainActivityChoiceListener(
    private val options: List<*>,
    private val activity: MainActivity,
    private val entry: LinkedHashMap<*, *>,
    private val index: Int?,
    private val qa: List<*>,
    private val details: LinkedHashMap<*, *>,
    private val renderEditor: Ref.ObjectRef<*>,
    private val profile: Map<*, *>,
    private val aboutMe: Ref.ObjectRef<*>,
    private val relationship: Ref.ObjectRef<*>,
    private val children: Ref.ObjectRef<*>,
    private val profession: Ref.ObjectRef<*>,
    private val editorSaveStatus: Ref.ObjectRef<*>,
    private val fallbackName: String,
) : DialogInterface.OnClickListener {
    /**
     * The which index is forwarded unchanged, so its meaning against options is decided by the
     * core, not here.
     */
    override fun onClick(dialog: DialogInterface, which: Int) = MainActivity.onChoicePickedCore(options, activity, entry, index, qa, details, renderEditor, profile, aboutMe, relationship, children, profession, editorSaveStatus, fallbackName, dialog, which)
}
