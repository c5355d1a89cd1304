/*
 * Opens the export's downloadUrl with an ACTION_VIEW intent, or shows a message when that key is
 * missing.
 */
package com.ralmenix.app

import android.content.Intent
import android.net.Uri

/** Opens the download link returned for an account data export. */
internal class ShowAccountSettingsExportHandler(
    private val activity: MainActivity
) : (Map<*, *>) -> Unit {
    override fun invoke(result: Map<*, *>) {
        val url = result["downloadUrl"]?.toString()
        // A null or whitespace-only value takes the message branch, so no blank URI is ever
        // opened.
        if (url.isNullOrBlank()) activity.showMessage("Export unavailable", "The server did not return a download link.")
        else activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
}
