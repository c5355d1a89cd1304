/*
 * Picks the next screen from a loaded profile map: complete profiles or skipped setup go home,
 * anything else resumes profile setup.
 */
package com.ralmenix.app

/** Routes a loaded profile to home or to profile setup. */
internal class OpenProfileOrHomeProfileHandler(
    private val activity: MainActivity,
    private val result: Map<*, *>
) : (Map<*, *>) -> Unit {
    override fun invoke(profile: Map<*, *>) {
        // Only a complete profile publishes the chat key, and it does so before home is shown.
        if (profile["profileComplete"] == true) {
            activity.publishChatKey()
            // The name falls back from a non-blank profile name to displayName, then to Friend;
            // for example, a name of spaces with no displayName gives Friend.
            activity.showHome(profile["name"]?.toString()?.takeIf { name -> name.isNotBlank() } ?: result["displayName"]?.toString() ?: "Friend")
        } else if (activity.draftPreferences.getBoolean("profile_setup_skipped", false)) {
            activity.showHome(profile["name"]?.toString()?.takeIf { name -> name.isNotBlank() } ?: result["displayName"]?.toString() ?: "Friend")
        } else {
            activity.continueProfileSetup(profile)
        }
    }
}
