/*
 * On a successful report response, ignores the response content and shows a fixed confirmation
 * toast.
 */
package com.ralmenix.app

internal class SubmitReportHandler(
                        private val activity: MainActivity,
                ) : (Map<*, *>) -> Unit {
                    override fun invoke(response: Map<*, *>) {
                        activity.toast("Your report was sent to the Ralmenix Safety team.")
                    }
                }
