/*
 * Handles a failed message send by clearing the sending flag, re-enabling the compose controls,
 * and then either offering coins and plans or reporting the error. The two Ref fields are boxes
 * shared with the code that built this handler, so values written or read here are the same ones
 * that code sees.
 */
package com.ralmenix.app

import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import kotlin.jvm.internal.Ref

internal class SendFailureHandler(
    private val isSendingMessage: Ref.BooleanRef,
    private val send: TextView,
    private val sticker: Button,
    private val shareImage: Button,
    private val recordVoice: Button,
    private val canSendVoiceMessage: Ref.BooleanRef,
    private val activity: MainActivity,
    private val root: LinearLayout,
    private val chatId: String,
    private val partnerName: String,
    private val partnerPhotoUrl: String,
    private val partnerPresence: String,
    private val returnTab: Int,
    private val isDirectChat: Boolean
) : (Exception) -> Unit {
    override fun invoke(error: Exception) {
        // Clearing the shared flag first lets another send start; the sending code reads the flag
        // through this same box.
        isSendingMessage.element = false
        send.isEnabled = true
        sticker.isEnabled = true
        shareImage.isEnabled = true
        // The voice button is not simply re-enabled: it takes whatever canSendVoiceMessage holds
        // at the moment of failure.
        recordVoice.isEnabled = canSendVoiceMessage.element
        // A coin shortage gets a purchase dialog whose plans button leads to the plans screen and
        // back to this chat; any other failure goes to showError.
        if (activity.isInsufficientCoinsError(error)) {
            activity.showInsufficientCoinsDialog(
                "Not enough coins",
                "Buy coins or subscribe to Ralmenix Plus to keep chatting.",
                "Ralmenix Plus",
                ShowPlansThenOpenChatAction(activity, root, chatId, partnerName, partnerPhotoUrl, partnerPresence, returnTab, isDirectChat)
            )
        } else activity.showError("Message could not be sent", error)
    }
}
