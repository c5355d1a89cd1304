package com.ralmenix.app

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ralmenix.stubs.Member
import com.ralmenix.stubs.StubProfiles
import com.ralmenix.stubs.StubServer
import com.ralmenix.stubs.Ui
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

/** Each test starts with an empty stand-in server; [launch] starts the app as its launcher does. */
abstract class AppTest {
    val app: Context get() = RuntimeEnvironment.getApplication()

    @Before
    fun freshServer() {
        StubServer.start(app.getString(R.string.ralmenix_api_base_url), app.getString(R.string.ralmenix_laravel_api_base_url))
        StubServer.reset()
    }

    fun launch(): Ui = Ui(Robolectric.buildActivity(MainActivity::class.java).setup().windowFocusChanged(true).get()).also { it.settle() }

    /** Leaves a stored session for [member] on the device, as a sign-in would. */
    fun storeSession(member: Member) {
        app.getSharedPreferences("ralmenix_auth", Context.MODE_PRIVATE).edit()
            .putString("session_token", StubServer.startSession(member)).putString("uid", member.uid)
            .putString("email", member.email).putString("display_name", member.displayName)
            .putBoolean("email_verified", member.emailVerified).commit()
    }

    /** An approved member with a complete profile whose session is stored on the device. */
    fun signedInMember(email: String = "ada.okafor@gmail.com", name: String = "Ada"): Member =
        StubProfiles.addApprovedMember(email, name).also(::storeSession)

    val Ui.main: MainActivity get() = activity as MainActivity

    /** The last view showing [text]: a tab rather than a heading of the same name. */
    fun Ui.tab(text: String): View = views().last { (it as? TextView)?.text == text }

    /** The count on the badge beside [text] (a tab or the bell), or null when none shows. */
    fun Ui.badge(text: String): String? = tab(text).let { view ->
        (view.parent as ViewGroup).run { getChildAt(indexOfChild(view) + 1) as TextView }.takeIf { it.isShown }?.text?.toString()
    }
}
