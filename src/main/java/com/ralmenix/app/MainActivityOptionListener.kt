/*
 * Bridges a dialog click to MainActivity.onOptionPickedCore. The core receives the text input, the
 * profile and details maps, the question list and the shared Ref holders for the editor fields and
 * save-status view, plus the dialog and the index Android reports.
 */
package com.ralmenix.app

import android.content.DialogInterface
import android.widget.EditText
import kotlin.jvm.internal.Ref

class MainActivityOptionListener(
    private val input: EditText,
    private val activity: MainActivity,
    private val question: String,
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
     * The Refs are passed as holders rather than values, so anything the core writes into them
     * reaches all code sharing those instances.
     */
    override fun onClick(dialog: DialogInterface, which: Int) = MainActivity.onOptionPickedCore(input, activity, question, index, qa, details, renderEditor, profile, aboutMe, relationship, children, profession, editorSaveStatus, fallbackName, dialog, which)
}
