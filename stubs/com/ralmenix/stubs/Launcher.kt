/*
 * Stand-in for a device: starts the app's MainActivity under Robolectric against the stand-in
 * server and lets a person (or a piped script) work its screens with commands read from
 * standard input. stubs/start.sh builds and runs it.
 */
package com.ralmenix.stubs

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import com.ralmenix.app.MainActivity
import com.ralmenix.app.R
import kotlin.system.exitProcess
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

fun main() {
    val result = JUnitCore.runClasses(AppSession::class.java)
    result.failures.forEach { println(it.trace) }
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}

private const val HELP = "Commands: tap <text> | hold <text> | type <hint> = <text> | dialog <button or item> | select <option> | " +
    "date <yyyy-mm-dd> | back | wait [seconds] | mail | screen | help | quit | google <email> <name> | google cancel | staff <action> <json> | camera | pick | permission allow|deny | location <lat> <lng> | days <n>"

/** The interactive session (not a test: Surefire's default includes do not match its name). */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class AppSession {
    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        StubServer.start(app.getString(R.string.ralmenix_api_base_url), app.getString(R.string.ralmenix_laravel_api_base_url))
        val ui = Ui(Robolectric.buildActivity(MainActivity::class.java).setup().windowFocusChanged(true).get())
        ui.settle()
        println(HELP)
        println(ui.screen())
        var lastToast = ShadowToast.getLatestToast()
        val input = System.`in`.bufferedReader()
        while (true) {
            val line = input.readLine()?.trim() ?: break
            if (line.isEmpty()) continue
            println("> $line")
            if (line == "quit") break
            val command = line.substringBefore(' ')
            val argument = line.substringAfter(' ', "").trim()
            try {
                when (command) {
                    "tap" -> ui.tap(argument)
                    "hold" -> ui.hold(argument)
                    "type" -> {
                        require('=' in argument) { "Write: type <hint> = <text>" }
                        ui.type(argument.substringBefore('=').trim(), argument.substringAfter('=').trim())
                    }
                    "dialog" -> ui.dialog(argument)
                    "select" -> ui.select(argument)
                    "date" -> argument.split('-').map { it.trim().toInt() }.let { ui.date(it[0], it[1], it[2]) }
                    "back" -> ui.back()
                    "camera" -> check(StubCamera.answer(ui.activity)) { "The app is not asking for a photo." }
                    "pick" -> {
                        val photo = java.io.File(app.cacheDir, "picked-${System.nanoTime()}.jpg").apply { writeBytes(StubProfiles.jpeg(64)) }
                        val request = shadowOf(ui.activity).nextStartedActivityForResult ?: error("The app is not asking for a picture.")
                        shadowOf(ui.activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
                    }
                    "permission" -> {
                        val request = shadowOf(ui.activity).lastRequestedPermission ?: error("The app is not asking for a permission.")
                        val allow = argument == "allow"
                        // Every requested permission gets the same answer, so the app receives one
                        // grant or one denial for all of them. On a device the system asks about
                        // each permission group separately, and the results can be mixed.
                        if (allow) shadowOf(app).grantPermissions(*request.requestedPermissions) else shadowOf(app).denyPermissions(*request.requestedPermissions)
                        val result = if (allow) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
                        ui.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size) { result })
                    }
                    "location" -> {
                        val (latitude, longitude) = argument.split(' ').map { it.toDouble() }
                        val manager = shadowOf(app.getSystemService(LocationManager::class.java))
                        listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER).forEach { provider ->
                            manager.setLastKnownLocation(provider, Location(provider).apply { this.latitude = latitude; this.longitude = longitude })
                        }
                    }
                    "staff" -> {
                        val body = argument.substringAfter(' ', "").ifBlank { "{}" }
                        println(StubServer.toJson(StubServer.runStaff(argument.substringBefore(' '), StubServer.parseJson(body))))
                    }
                    "google" -> {
                        val account = if (argument == "cancel") null
                        else StubGoogleAccounts.Account(argument.substringBefore(' '), argument.substringAfter(' ', argument.substringBefore('@')))
                        check(StubGoogleAccounts.answer(ui.activity, account)) { "No Google sign-in is waiting." }
                    }
                    "days" -> {
                        val days = argument.toLongOrNull()?.takeIf { it > 0 } ?: error("Write: days <whole days forward>")
                        val clock = StubServer.clock
                        StubServer.clock = { clock() + days * 86_400_000L }
                        println("The stand-in server's date is now ${java.time.Instant.ofEpochMilli(StubServer.now()).toString().take(10)}.")
                    }
                    "wait" -> ui.advance(((argument.toDoubleOrNull() ?: 1.0) * 1000).toLong())
                    "mail" -> {
                        val mails = StubServer.outbox
                        if (mails.isEmpty()) println("(no mail)")
                        mails.forEach { println("to: ${it.to} | subject: ${it.subject}\n${it.body.prependIndent("  ")}") }
                        continue
                    }
                    "screen" -> {}
                    "help" -> { println(HELP); continue }
                    else -> { println("Unknown command. $HELP"); continue }
                }
                ui.settle()
                println(ui.screen())
                val toast = ShadowToast.getLatestToast()
                if (toast != null && toast !== lastToast) println("toast: ${ui.toastText()}")
                lastToast = toast
            } catch (e: Exception) {
                println("! ${e.message ?: e}")
            }
        }
    }
}
