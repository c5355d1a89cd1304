/*
 * Trims the reply text and sends it through the API for this ticket; success reshows the support
 * chat and failure shows an error.
 */
package com.ralmenix.app

import android.widget.EditText
import android.widget.LinearLayout

internal class SupportTicketReplyAction(
    private val reply: EditText,
    private val activity: MainActivity,
    private val ticket: Map<String, Any?>,
    private val host: LinearLayout,
    private val onBack: () -> Unit
) : () -> Unit {
    override fun invoke() {
          val message = reply.text.toString().trim()
          // A blank reply stops here with a message, and nothing is sent.
          if (message.isBlank()) {
              activity.showMessage("Reply required", "Enter a message before sending.")
              return
          }
          activity.api.call(
              "replySupportTicket",
              mapOf("ticketId" to ticket["id"], "message" to message),
              SupportTicketReplyDoneHandler(activity, host, onBack),
              SupportTicketReplyErrorHandler(activity)
          )
      }
}
