/*
 * Matches, the people who liked the member and the chat list.
 */
package com.ralmenix.app

import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import kotlin.jvm.internal.Ref

internal fun MainActivity.loadMatches(host: LinearLayout): Unit = TODO("issue 7")

internal fun MainActivity.appendMatch(section: LinearLayout, item: Any?): Unit = TODO("issue 7")

internal fun MainActivity.Companion.onLongClickCore(profile: Map<*, *>, flag: Boolean, activity: MainActivity, id: String, row: LinearLayout, container: LinearLayout, view: View): Boolean = TODO("issue 7")

internal fun MainActivity.loadIncomingLikes(host: LinearLayout): Unit = TODO("issue 7")

internal fun MainActivity.appendIncomingLike(host: LinearLayout, item: Map<*, *>, fullPage: Boolean, reload: () -> Unit): Unit = TODO("issue 7")

internal fun MainActivity.loadChatInbox(host: LinearLayout): Unit = TODO("issue 7")

internal fun renderThreads(search: EditText, threadList: LinearLayout, conversations: Ref.ObjectRef<List<Map<*, *>>>, activity: MainActivity, query: String = search.text.toString()): Unit = TODO("issue 7")
