/*
 * Relays each tick or untick in a multi-choice dialog to onMultiChoiceCore. The core also receives
 * the option and chosen lists, the key and the shared profile-edit state.
 */
package com.ralmenix.app

import android.content.DialogInterface
import kotlin.jvm.internal.Ref

class MainActivityMultiChoiceListener(
    private val options: List<*>,
    private val chosen: List<*>,
    private val key: String,
    private val details: LinkedHashMap<*, *>,
    private val profile: Map<*, *>,
    private val qa: List<*>,
    private val aboutMe: Ref.ObjectRef<*>,
    private val relationship: Ref.ObjectRef<*>,
    private val children: Ref.ObjectRef<*>,
    private val profession: Ref.ObjectRef<*>,
    private val editorSaveStatus: Ref.ObjectRef<*>,
    private val activity: MainActivity,
    private val fallbackName: String,
) : DialogInterface.OnMultiChoiceClickListener {
    /**
     * Called once per toggled row, with which as the row index and isChecked as its new state;
     * both are passed through unchanged.
     */
    override fun onClick(dialog: DialogInterface, which: Int, isChecked: Boolean) = onMultiChoiceCore(options, chosen, key, details, profile, qa, aboutMe, relationship, children, profession, editorSaveStatus, activity, fallbackName, dialog, which, isChecked)
}
