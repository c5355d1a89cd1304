/*
 * Reacts to every edit of the about-me text by storing it in a shared Ref, refreshing the
 * character counter and the completion label and bar, and scheduling a delayed save through the
 * activity. The Ref holders are the same objects the creating code holds, so the text written here
 * is what the save reads. Keeping the pending Runnable in a Ref lets the next edit cancel the
 * earlier save before posting a new one.
 */
package com.ralmenix.app

import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.widget.ProgressBar
import android.widget.TextView
import kotlin.jvm.internal.Ref

class BeginProfileEditAboutBoxWatcher(
    private val aboutMe: Ref.ObjectRef<String>,
    private val aboutCount: TextView,
    private val personalFilled: Int,
    private val lifestyleFilled: Int,
    private val photoFilled: Int,
    private val qaFilled: Int,
    private val totalFields: Int,
    private val completionLabel: TextView,
    private val completionBar: ProgressBar,
    private val aboutSaveRunnable: Ref.ObjectRef<Runnable?>,
    private val editorSaveHandler: Handler,
    private val profile: Map<*, *>,
    private val details: LinkedHashMap<String, Any?>,
    private val qa: List<LinkedHashMap<String, String>>,
    private val relationship: Ref.ObjectRef<String>,
    private val children: Ref.ObjectRef<String>,
    private val profession: Ref.ObjectRef<String>,
    private val editorSaveStatus: Ref.ObjectRef<TextView?>,
    private val activity: MainActivity,
    private val fallbackName: String,
) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
    override fun afterTextChanged(s: Editable?) = Unit
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            aboutMe.element = s?.toString().orEmpty()
            // The 500 appears only in the counter text, and nothing here shortens the text to that
            // length.
            aboutCount.text = "${aboutMe.element.length}/500"
            // The four other counts are fixed when the watcher is built, so only the about-me term
            // changes here: it adds 1 when the text has any non-blank character.
            val done = personalFilled + lifestyleFilled + photoFilled + (if (aboutMe.element.isNotBlank()) 1 else 0) + qaFilled
            // Integer division truncates, so 4 done out of 7 gives 400 / 7 = 57.
            val percent = done * 100 / totalFields
            completionLabel.text = "Profile details · $percent% complete"
            completionBar.progress = percent
            // Debounce saving: each edit restarts the 700 ms timer.
            aboutSaveRunnable.element?.let { editorSaveHandler.removeCallbacks(it) }
            // The save gets the aboutMe Ref itself, so it reads the text as it stands when the
            // save runs.
            val saveRunnable = Runnable { activity.saveProfileEdits(profile, details, qa, aboutMe, relationship, children, profession, editorSaveStatus, fallbackName) }
            editorSaveHandler.postDelayed(saveRunnable, 700L)
            // Stored so the next edit can remove this save before it fires.
            aboutSaveRunnable.element = saveRunnable
        
    }
}
