/*
 * Profile setup after sign-up: the live photo, where the member lives, the goals and the save,
 * and publishing the device's chat key.
 */
package com.ralmenix.app

import android.widget.Button
import android.widget.EditText

internal fun MainActivity.continueProfileSetup(profile: Map<*, *>): Unit = TODO("issue 4")

internal fun MainActivity.updateContinueButton(continueButton: Button, city: EditText): Unit = TODO("issue 4")

internal fun MainActivity.saveProfileFromDraft(): Unit = TODO("issue 4")

internal fun MainActivity.skipProfileSetup(): Unit = TODO("issue 4")

internal fun MainActivity.publishChatKey(): Unit = TODO("issue 4")
