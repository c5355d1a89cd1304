/*
 * Checks the welcome screen on a plain launch: the policies sheet opens, each policy dialog shows
 * its text and is dismissed, and Close returns to the sign-up choices.
 */
package com.ralmenix.app

import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest : AppTest() {
    @Test
    fun startsOnTheWelcomeScreenAndOpensThePolicies() {
        val ui = launch()
        assertTrue(ui.screen(), "Sign up with email" in ui.screen())
        ui.tap("Terms and Code of Conduct")
        assertTrue(ui.screen(), "Our policies" in ui.screen())
        ui.tap("Code of Conduct")
        assertTrue("Treat every member with respect" in ui.screen())
        ui.dialog("OK")
        ui.tap("Terms of Service & Privacy")
        assertTrue("adults seeking meaningful relationships" in ui.screen())
        ui.dialog("OK")
        ui.tap("Close")
        assertTrue("Continue with Google" in ui.screen())
    }
}
