/*
 * Watches the chat search field and redraws the thread list on every text change, using the typed
 * text as the filter query. The conversations are shared through an ObjectRef, so typing always
 * renders the most recently loaded inbox.
 */
package com.ralmenix.app

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.LinearLayout
import kotlin.jvm.internal.Ref

internal class ChatSearchWatcher(
    private val search: EditText,
    private val threadList: LinearLayout,
    private val conversations: Ref.ObjectRef<List<Map<*, *>>>,
    private val activity: MainActivity,
) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // A null sequence becomes an empty query.
        renderThreads(search, threadList, conversations, activity, s?.toString().orEmpty())
    }

    override fun afterTextChanged(s: Editable?) = Unit
}
