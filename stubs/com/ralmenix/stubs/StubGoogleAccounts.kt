/*
 * Stand-in for Google's account service, which Robolectric does not have: when the app's Google
 * sign-in client asks for an account, it answers the sign-in activity with a Google account whose
 * ID token it signs itself, in the result Intent that the sign-in client reads. The stand-in server
 * accepts only the tokens signed here.
 */
package com.ralmenix.stubs

import android.app.Activity
import android.util.Base64
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.Status
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import org.json.JSONArray
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf

object StubGoogleAccounts {
    data class Account(val email: String, val name: String)

    private const val SECRET = "ralmenix google account stand-in"

    private fun sign(payload: String): String = Mac.getInstance("HmacSHA256").run {
        init(SecretKeySpec(SECRET.toByteArray(), "HmacSHA256"))
        Base64.encodeToString(doFinal(payload.toByteArray()), Base64.URL_SAFE or Base64.NO_WRAP)
    }

    fun idToken(account: Account): String {
        val payload = Base64.encodeToString(JSONObject(mapOf("email" to account.email, "name" to account.name)).toString().toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP)
        return "$payload.${sign(payload)}"
    }

    /** The account inside a token signed here, or null for any other token. */
    fun verify(token: String): Account? {
        val payload = token.substringBefore(".")
        if (token != "$payload.${sign(payload)}") return null
        val json = JSONObject(String(java.util.Base64.getUrlDecoder().decode(payload)))
        return Account(json.getString("email"), json.getString("name"))
    }

    /**
     * Answers the sign-in activity that [activity] started with [account], or with a cancelled
     * sign-in when [account] is null. Returns false when no sign-in activity is waiting.
     */
    fun answer(activity: Activity, account: Account?): Boolean {
        val shadow = shadowOf(activity)
        val request = shadow.nextStartedActivityForResult ?: return false
        val data = android.content.Intent()
        if (account == null) {
            data.putExtra("googleSignInStatus", Status(12501))
        } else {
            val json = JSONObject()
                .put("id", account.email.hashCode().toString()).put("tokenId", idToken(account)).put("email", account.email)
                .put("displayName", account.name).put("givenName", account.name).put("familyName", "")
                .put("expirationTime", (System.currentTimeMillis() / 1000 + 3600).toString())
                .put("grantedScopes", JSONArray(listOf("email", "openid", "profile"))).put("obfuscatedIdentifier", account.email)
            data.putExtra("googleSignInAccount", GoogleSignInAccount.zab(json.toString()))
            data.putExtra("googleSignInStatus", Status.RESULT_SUCCESS)
        }
        shadow.receiveResult(request.intent, if (account == null) Activity.RESULT_CANCELED else Activity.RESULT_OK, data)
        return true
    }
}
