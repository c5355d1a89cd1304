/*
 * Relays a dialog pick to onPickedCore together with the onPicked callback, the option list and
 * the profile-edit state, including the renderEditor holder.
 */
package com.ralmenix.app

import android.content.DialogInterface
import kotlin.jvm.internal.Ref

class MainActivityProfileDialogListener(
    private val onPicked: (String) -> Unit,
    private val options: List<*>,
    private val renderEditor: Ref.ObjectRef<*>,
    private val profile: Map<*, *>,
    private val details: LinkedHashMap<*, *>,
    private val qa: List<*>,
    private val aboutMe: Ref.ObjectRef<*>,
    private val relationship: Ref.ObjectRef<*>,
    private val children: Ref.ObjectRef<*>,
    private val profession: Ref.ObjectRef<*>,
    private val editorSaveStatus: Ref.ObjectRef<*>,
    private val activity: MainActivity,
    private val fallbackName: String,
) : DialogInterface.OnClickListener {
    /**
     * onPicked is passed here, not called; the core decides when to hand it a String.
     */
    override fun onClick(dialog: DialogInterface, which: Int) = onPickedCore(onPicked, options, renderEditor, profile, details, qa, aboutMe, relationship, children, profession, editorSaveStatus, activity, fallbackName, dialog, which)
}
