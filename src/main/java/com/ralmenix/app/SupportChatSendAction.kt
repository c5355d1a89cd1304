/*
 * Reads and trims the support subject and message, then sends them through the API as a new
 * support ticket, with one handler for a successful send and one for an error.
 */
package com.ralmenix.app

import android.widget.EditText
import android.widget.LinearLayout

internal class SupportChatSendAction(
    private val subject: EditText,
    private val message: EditText,
    private val activity: MainActivity,
    private val host: LinearLayout,
    private val onBack: () -> Unit
) : () -> Unit {
    override fun invoke() {
          val supportSubject = subject.text.toString().trim()
          val supportMessage = message.text.toString().trim()
          // Both fields are required, and input made only of whitespace is empty after the trim,
          // so no request is made.
          if (supportSubject.isBlank() || supportMessage.isBlank()) {
              activity.showMessage("Message required", "Enter a subject and message before sending.")
          } else {
              activity.api.call(
                  "createSupportTicket",
                  mapOf("subject" to supportSubject, "message" to supportMessage),
                  SupportChatSentHandler(activity, host, onBack),
                  SupportChatErrorHandler(activity)
              )
          }
      }
}
