/*
 * Opens a single-choice picker for the profile's zodiac field. It passes
 * selectOne the twelve sign names, the text currently held under "zodiac" in the
 * shared details map, and a ProfileEditZodiacSetter that writes a pick back under that same key.
 * Every other constructor value is forwarded unchanged, and because the Ref boxes themselves are
 * passed, the picker sees whatever they hold when it reads them.
 */
package com.ralmenix.app

import android.widget.TextView
import java.util.LinkedHashMap
import kotlin.jvm.internal.Ref

class ProfileEditZodiac(
    private val details: LinkedHashMap<String, Any?>,
    private val activity: MainActivity,
    private val renderEditor: Ref.ObjectRef<(() -> Unit)?>,
    private val profile: Map<*, *>,
    private val qa: List<LinkedHashMap<String, String>>,
    private val aboutMe: Ref.ObjectRef<String>,
    private val relationship: Ref.ObjectRef<String>,
    private val children: Ref.ObjectRef<String>,
    private val profession: Ref.ObjectRef<String>,
    private val editorSaveStatus: Ref.ObjectRef<TextView?>,
    private val fallbackName: String
) : () -> Unit {
    /**
     * Implementing () -> Unit lets an instance serve directly as a no-argument click or action
     * callback.
     */
    override fun invoke() {
        edit()
    }

    fun edit() {
        // currentValue is read fresh on each edit call, so reopening shows the latest stored text.
        // The "zodiac" key here must match the one in ProfileEditZodiacSetter or picks would not
        // show up again.
        selectOne(
            activity = activity,
            renderEditor = renderEditor,
            profile = profile,
            details = details,
            qa = qa,
            aboutMe = aboutMe,
            relationship = relationship,
            children = children,
            profession = profession,
            editorSaveStatus = editorSaveStatus,
            fallbackName = fallbackName,
            title = "Zodiac",
            options = listOf("Aries", "Taurus", "Gemini", "Cancer", "Leo", "Virgo", "Libra", "Scorpio", "Sagittarius", "Capricorn", "Aquarius", "Pisces"),
            currentValue = detailText(details, "zodiac"),
            setValue = ProfileEditZodiacSetter(details)
        )
    }
}
