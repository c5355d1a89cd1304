package com.ralmenix.app

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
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

    @Test
    fun everyResourceIdResolvesToItsResource() {
        val classes = listOf(R.color::class.java, R.drawable::class.java, R.string::class.java, R.style::class.java)
        for (type in classes) for (field in type.declaredFields.filter { it.type == Int::class.javaPrimitiveType }) {
            val name = if (type == R.style::class.java) field.name.replace('_', '.') else field.name
            assertEquals("com.ralmenix.app:${type.simpleName}/$name", app.resources.getResourceName(field.getInt(null)))
        }
        R.drawable::class.java.declaredFields.forEach { assertNotNull(app.getDrawable(it.getInt(null))) }
        assertTrue(app.getString(R.string.ralmenix_api_base_url).startsWith("http://127.0.0.1:"))
    }
}
