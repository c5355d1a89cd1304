/*
 * Builds the profile editing screen inside host each time it is invoked. It clears host, then adds
 * a header, a completion card, tappable rows for personal and lifestyle details, a photo section,
 * an about-me field and three Q&A tiles. State is shared with the caller through Ref.ObjectRef
 * cells and the mutable details and qa collections, so what the dialogs and action objects change
 * is read by the next render. After an edit, the dialogs persist through saveProfileEdits and call
 * the function held in renderEditor, so the screen is redrawn from the updated state.
 */
package com.ralmenix.app

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.text.InputFilter
import android.text.InputType
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.bumptech.glide.Glide
import kotlin.jvm.internal.Ref

/**
 * Implements () -> Unit, so an instance fits the type that renderEditor holds. Every field is read
 * on each invoke rather than cached, so values written into the Ref cells, details or qa between
 * calls show up in the next build.
 */
internal class ProfileEditRenderer(
    private val host: LinearLayout,
    private val activity: MainActivity,
    private val relationship: Ref.ObjectRef<String>,
    private val children: Ref.ObjectRef<String>,
    private val profession: Ref.ObjectRef<String>,
    private val profile: Map<*, *>,
    private val photoUrl: Ref.ObjectRef<String>,
    private val aboutMe: Ref.ObjectRef<String>,
    private val qa: MutableList<LinkedHashMap<String, String>>,
    private val editorSaveStatus: Ref.ObjectRef<TextView?>,
    private val photoGallery: Ref.ObjectRef<Any?>,
    private val fallbackName: String,
    private val details: LinkedHashMap<String, Any?>,
    private val relationshipOptions: Array<String>,
    private val renderEditor: Ref.ObjectRef<(() -> Unit)?>,
    private val aboutSaveRunnable: Ref.ObjectRef<Runnable?>,
    private val editorSaveHandler: Handler,
    private val questions: List<String>
) : (() -> Unit) {
    /**
     * Rebuilds the whole screen from the current state. Because removeAllViews runs first, calling
     * this again after an edit replaces the old views instead of stacking a second copy under
     * them.
     */
    override fun invoke() {
        host.removeAllViews()
        // Bottom padding only, so the last Q&A row does not touch the bottom edge of host.
        host.setPadding(0, 0, 0, activity.dp(18))

        // The header has three columns: a 48dp back button, a title with weight 1 and an empty
        // 48dp view. The matching widths on both sides keep the title centred across the full
        // width.
        val header = LinearLayout(activity).apply {
            orientation = LinearLayout.HORIZONTAL; gravity = Gravity.CENTER_VERTICAL
            setPadding(activity.dp(12), 0, activity.dp(12), 0); setBackgroundColor(Color.WHITE)
            addView(activity.textButton("‹", BeginProfileEditHeaderAction(activity, host, fallbackName)).apply {
                textSize = 30f; setTextColor(0xFF555555.toInt()); contentDescription = "Back to profile"
            }, LinearLayout.LayoutParams(activity.dp(48), activity.dp(56)))
            addView(activity.label("Edit Profile", 19, 0xFFE95B68.toInt(), true).apply { gravity = Gravity.CENTER },
                LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f))
            addView(View(activity), LinearLayout.LayoutParams(activity.dp(48), activity.dp(56)))
        }
        host.addView(header, LinearLayout.LayoutParams(MATCH_PARENT, activity.dp(56)))

        // The ten entries follow the ten PERSONAL DETAILS rows in order. List details count as
        // filled only when non-empty, because an empty list is joined to "". Education falls back
        // to profile["educationLevel"] when the details entry is missing.
        val personalFields = arrayOf(
            relationship.element, children.element, detailText(details, "wantChildren"), profession.element,
            detailList(details, "interests").takeIf { it.isNotEmpty() }?.joinToString().orEmpty(),
            detailText(details, "education", profile["educationLevel"]?.toString().orEmpty()),
            detailList(details, "languages").takeIf { it.isNotEmpty() }?.joinToString().orEmpty(),
            detailText(details, "zodiac"), detailText(details, "personalityType"),
            detailList(details, "loveLanguages").takeIf { it.isNotEmpty() }?.joinToString().orEmpty()
        )
        // Only non-blank values count, so an entry holding just spaces leaves its field unfilled.
        val personalFilled = personalFields.count { !it.isNullOrBlank() }
        // Holds the six lifestyle values in the same order as the LIFESTYLE rows, using the same
        // empty-list rule as the personal fields.
        val lifestyleFields = arrayOf(
            detailText(details, "drinks"), detailText(details, "smokes"),
            detailList(details, "favouritePets").takeIf { it.isNotEmpty() }?.joinToString().orEmpty(),
            detailText(details, "exercise"),
            detailList(details, "dietaryPreferences").takeIf { it.isNotEmpty() }?.joinToString().orEmpty(),
            detailText(details, "sleepingHabits")
        )
        val lifestyleFilled = lifestyleFields.count { !it.isNullOrBlank() }
        // The photo, about-me text and Q&A each count as one field. Q&A counts as 1 whether one,
        // two or three questions are set.
        val photoFilled = if (photoUrl.element.isNullOrBlank()) 0 else 1
        val aboutFilled = if (aboutMe.element.isBlank()) 0 else 1
        val qaFilled = if (qa.isEmpty()) 0 else 1
        // 19 fields in total: 10 personal, 6 lifestyle, photo, about me and Q&A
        val percent = (personalFilled + lifestyleFilled + photoFilled + aboutFilled + qaFilled) * 100 / 19

        // The percentage uses integer division. For example, 5 personal + 2 lifestyle + photo +
        // about me = 9 fields gives 9 * 100 / 19 = 47, shown as "47% complete". All 19 fields give
        // exactly 100.
        val title = activity.label("Profile details · $percent% complete", 15, activity.ink, true)
        // Uses a horizontal bar on a 0–100 scale, so the percentage can be assigned to progress
        // directly.
        val progressBar = ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal).apply {
            max = 100; progress = percent
            progressTintList = ColorStateList.valueOf(0xFFE95B68.toInt()); progressBackgroundTintList = ColorStateList.valueOf(0xFFE8E8E8.toInt())
        }
        // The completion card is a white rounded container that holds the title, the bar and a
        // hint line, inset 12dp from the sides of host.
        LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL; setPadding(activity.dp(16), activity.dp(12), activity.dp(16), activity.dp(12))
            background = GradientDrawable().apply { cornerRadius = activity.dp(14).toFloat(); setColor(Color.WHITE) }
            addView(title); addView(activity.space(6))
            addView(progressBar, LinearLayout.LayoutParams(MATCH_PARENT, activity.dp(6)))
            addView(activity.space(5)); addView(activity.label("Your progress updates as you add details.", 12, activity.muted))
            host.addView(this, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply {
                setMargins(activity.dp(12), activity.dp(6), activity.dp(12), activity.dp(6))
            })
        }
        // The label starts empty. It is stored in editorSaveStatus, which every saveProfileEdits
        // call in this renderer receives, so save feedback appears right under the card. Each
        // render replaces the stored label with the new one.
        val saveStatus = activity.label("", 12, 0xFF56846C.toInt()).apply {
            gravity = Gravity.END; setPadding(0, 0, activity.dp(18), activity.dp(6))
        }
        editorSaveStatus.element = saveStatus
        host.addView(saveStatus)

        // Formats a section's completion. For example, 3 of 6 gives "50%" and 7 of 10 gives "70%".
        // A total of 0 is shown as "100%" rather than dividing by zero.
        fun percent(count: Int, total: Int) = "${if (total == 0) 100 else count * 100 / total}%"

        // Adds a grey section header with the title on the left and that section's own percentage
        // on the right. This figure is separate from the overall percentage in the card.
        fun addSection(title: String, count: Int, total: Int) {
            host.addView(LinearLayout(activity).apply {
                orientation = LinearLayout.HORIZONTAL; gravity = Gravity.CENTER_VERTICAL
                setPadding(activity.dp(18), 0, activity.dp(18), 0); setBackgroundColor(0xFFF4F4F4.toInt())
                addView(activity.label(title, 14, 0xFF555555.toInt(), true), LinearLayout.LayoutParams(0, activity.dp(44), 1f))
                addView(activity.label(percent(count, total), 14, 0xFFE95B68.toInt(), true))
            }, LinearLayout.LayoutParams(MATCH_PARENT, activity.dp(44)))
        }

        // Adds one tappable 56dp row. A null or blank value is shown as "Add", and the same text
        // goes into contentDescription, so screen readers hear either the value or "Add". The
        // action is run on every tap.
        fun row(title: String, value: String?, action: () -> Unit) {
            host.addView(LinearLayout(activity).apply {
                orientation = LinearLayout.HORIZONTAL; gravity = Gravity.CENTER_VERTICAL
                setPadding(activity.dp(24), 0, activity.dp(20), 0); setBackgroundColor(Color.WHITE); isClickable = true; isFocusable = true
                contentDescription = "$title, ${if (value.isNullOrBlank()) "Add" else value}"
                setOnClickListener { action() }
                addView(activity.label(title, 16, 0xFF555555.toInt()), LinearLayout.LayoutParams(0, activity.dp(56), 1f))
                addView(activity.label(if (value.isNullOrBlank()) "Add" else value, 15, 0xFF666666.toInt(), true))
                addView(activity.label("›", 27, 0xFFD4D4D4.toInt(), true).apply { gravity = Gravity.CENTER; setPadding(activity.dp(10), 0, 0, activity.dp(4)) })
            }, LinearLayout.LayoutParams(MATCH_PARENT, activity.dp(56)))
        }

        // Opens a single-line text dialog capped at maxLength characters. On Save the trimmed text
        // is passed to onSave. Cancel just dismisses the dialog and calls nothing.
        fun editText(title: String, current: String, maxLength: Int, onSave: (String) -> Unit) {
            val field = activity.input(title).apply { setText(current); setSingleLine(true); filters = arrayOf(InputFilter.LengthFilter(maxLength)) }
            AlertDialog.Builder(activity).setTitle(title).setView(field).setNegativeButton("Cancel", null)
                .setPositiveButton("Save") { _, _ -> onSave(field.text.toString().trim()) }.show()
        }

        // Opens a single-choice dialog with current preselected. indexOf returns -1 when current
        // is not an option, which leaves nothing checked. A tap applies the choice, saves,
        // dismisses the dialog and re-renders in that order, so the redraw already reflects the
        // saved value. The last step throws if renderEditor is still null.
        fun selectOne(title: String, options: List<String>, current: String, onSelect: (String) -> Unit) {
            AlertDialog.Builder(activity).setTitle(title)
                .setSingleChoiceItems(options.toTypedArray(), options.indexOf(current).coerceAtLeast(-1)) { dialog, which ->
                    onSelect(options[which]); saveProfileEdits(profile, details, qa, aboutMe, relationship, children, profession, editorSaveStatus, activity, fallbackName)
                    dialog.dismiss(); renderEditor.element!!()
                }.setNegativeButton("Cancel", null).show()
        }

        // The checked state comes from a mutable copy of the stored list. Each toggle writes the
        // whole list back with setListDetail and saves at once. Done only re-renders. Cancel
        // closes without re-rendering, but toggles already written stay in details.
        fun selectMany(title: String, key: String, options: List<String>) {
            val current = detailList(details, key).toMutableList()
            val checked = BooleanArray(options.size) { current.contains(options[it]) }
            AlertDialog.Builder(activity).setTitle(title)
                .setMultiChoiceItems(options.toTypedArray(), checked) { _, which, isChecked ->
                    val item = options[which]; if (isChecked) current.add(item) else current.remove(item)
                    setListDetail(details, key, current); saveProfileEdits(profile, details, qa, aboutMe, relationship, children, profession, editorSaveStatus, activity, fallbackName)
                }.setNegativeButton("Cancel", null).setPositiveButton("Done") { _, _ -> renderEditor.element!!() }.show()
        }

        // Joins a list detail with ", ". An empty list joins to "", which becomes "Add".
        fun valueForList(key: String) = detailList(details, key).joinToString(", ").ifBlank { "Add" }

        // The totals 10 and 6 must match the sizes of personalFields and lifestyleFields, or the
        // section percentages drift from the overall one.
        addSection("PERSONAL DETAILS", personalFilled, 10)
        // Each row gets an action object built from the same shared cells, so whatever it edits is
        // visible to saveProfileEdits and the next render. relationship.element is passed as-is
        // because row already turns a blank value into "Add".
        row("Marital Status", relationship.element, MaritalStatusRow(relationshipOptions, relationship, activity, renderEditor, profile, details, qa, aboutMe, children, profession, editorSaveStatus, fallbackName))
        row("Children", children.element.ifBlank { "Add" }, ChildrenRow(children, activity, renderEditor, profile, details, qa, aboutMe, relationship, profession, editorSaveStatus, fallbackName))
        row("Want Children", detailText(details, "wantChildren"), WantChildrenRow(details, activity, renderEditor, profile, qa, aboutMe, relationship, children, profession, editorSaveStatus, fallbackName))
        row("Profession", profession.element.ifBlank { "Add" }, ProfessionRow(profession, renderEditor, profile, details, qa, aboutMe, relationship, children, editorSaveStatus, activity, fallbackName))
        row("Interests", valueForList("interests"), InterestsRow(activity, details, profile, qa, aboutMe, relationship, children, profession, editorSaveStatus, fallbackName, renderEditor))
        // Uses the same educationLevel fallback as the completion count, so the row and the
        // percentage agree.
        row("Education", detailText(details, "education", profile["educationLevel"]?.toString().orEmpty()).ifBlank { "Add" }, MainActivityEducationEditor(profile, details, activity, renderEditor, qa, aboutMe, relationship, children, profession, editorSaveStatus, fallbackName))
        row("Languages I Know", valueForList("languages"), MainActivityLanguagesEditor(activity, details, profile, qa, aboutMe, relationship, children, profession, editorSaveStatus, fallbackName, renderEditor))
        row("Zodiac", detailText(details, "zodiac"), ProfileEditZodiac(details, activity, renderEditor, profile, qa, aboutMe, relationship, children, profession, editorSaveStatus, fallbackName))
        row("Personality Type", detailText(details, "personalityType"), ProfileEditPersonalityType(details, activity, renderEditor, profile, qa, aboutMe, relationship, children, profession, editorSaveStatus, fallbackName))
        row("Love Languages", valueForList("loveLanguages"), ProfileEditLoveLanguages(activity, details, profile, qa, aboutMe, relationship, children, profession, editorSaveStatus, fallbackName, renderEditor))

        // The lifestyle rows follow the same pattern, each with its own action object and the
        // shared state.
        addSection("LIFESTYLE", lifestyleFilled, 6)
        row("Drinks", detailText(details, "drinks"), ProfileEditDrinks(details, activity, renderEditor, profile, qa, aboutMe, relationship, children, profession, editorSaveStatus, fallbackName))
        row("Smokes", detailText(details, "smokes"), ProfileEditSmokes(details, activity, renderEditor, profile, qa, aboutMe, relationship, children, profession, editorSaveStatus, fallbackName))
        row("Favourite Pets", valueForList("favouritePets"), ProfileEditFavouritePets(activity, details, profile, qa, aboutMe, relationship, children, profession, editorSaveStatus, fallbackName, renderEditor))
        row("Exercise", detailText(details, "exercise"), ProfileEditExercise(details, activity, renderEditor, profile, qa, aboutMe, relationship, children, profession, editorSaveStatus, fallbackName))
        row("Dietary Preferences", valueForList("dietaryPreferences"), ProfileEditDietaryPreferences(activity, details, profile, qa, aboutMe, relationship, children, profession, editorSaveStatus, fallbackName, renderEditor))
        row("Sleeping Habits", detailText(details, "sleepingHabits"), SleepingHabitsRow(details, activity, renderEditor, profile, qa, aboutMe, relationship, children, profession, editorSaveStatus, fallbackName))

        // Media counts only the primary photo, so this section shows either 0% or 100%.
        addSection("MEDIA", photoFilled, 1)
        // clipToOutline and the 3dp rounded background clip the full-size image to rounded
        // corners.
        val accountPhotoFrame = FrameLayout(activity).apply {
            setBackgroundColor(0xFFECECEC.toInt())
            clipToOutline = true
            background = GradientDrawable().apply { cornerRadius = activity.dp(3).toFloat() }
            addView(ImageView(activity).apply {
                scaleType = ImageView.ScaleType.CENTER_CROP
                contentDescription = "Your primary profile photo"
                // Shows the app icon when no primary URL is set. When a URL is set, Glide's error
                // drawable shows the same icon if loading fails.
                if (photoUrl.element.isNullOrBlank()) {
                    setImageResource(R.drawable.ralmenix_icon)
                } else {
                    Glide.with(activity).load(photoUrl.element).centerCrop()
                        .error(R.drawable.ralmenix_icon).into(this)
                }
            }, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
            // The "+  My Photos" button is overlaid on the photo at the bottom-end corner on a
            // translucent dark pill, and tapping it runs BeginProfileEditPrimaryPhotoManageAction.
            addView(activity.textButton("+  My Photos", BeginProfileEditPrimaryPhotoManageAction(activity, host, photoUrl, photoGallery, renderEditor)).apply {
                setTextColor(Color.WHITE); textSize = 13f; typeface = Typeface.DEFAULT_BOLD; setPadding(activity.dp(12), 0, activity.dp(12), 0)
                background = GradientDrawable().apply { cornerRadius = activity.dp(12).toFloat(); setColor(0xB8333333.toInt()) }
            }, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, activity.dp(40), Gravity.BOTTOM or Gravity.END).apply {
                setMargins(0, 0, activity.dp(12), activity.dp(12))
            })
        }
        host.addView(accountPhotoFrame, LinearLayout.LayoutParams(MATCH_PARENT, activity.dp(300)))

        // The strip always has five equal-width 72dp slots: gallery photos first, then "+"
        // placeholders.
        val photoStrip = LinearLayout(activity).apply {
            orientation = LinearLayout.HORIZONTAL; setPadding(activity.dp(8), activity.dp(8), activity.dp(8), activity.dp(8))
            // photoGallery is untyped. A value that is not a List gives no photos. Only map
            // entries with a non-null "id" are kept, and at most five of them.
            val galleryPhotos = ((photoGallery.element as? List<*>) ?: emptyList<Any?>())
                .mapNotNull { it as? Map<*, *> }
                .filter { it["id"] != null }
                .take(5)
            // The trailing margin is skipped at index 4, so the fifth slot lines up with the right
            // padding.
            galleryPhotos.forEachIndexed { index, photo ->
                val url = photo["photoUrl"]?.toString()
                addView(FrameLayout(activity).apply {
                    background = GradientDrawable().apply { cornerRadius = activity.dp(8).toFloat(); setColor(0xFFEEEEEE.toInt()) }
                    isClickable = true; isFocusable = true
                    contentDescription = "Manage profile photo ${index + 1}"
                    setOnClickListener {
                        // Every slot opens the same photo management screen with the same action.
                        // The slot index only changes the accessibility text.
                        activity.showPhotoManagement(host, BeginProfileEditPrimaryPhotoReturnAction(activity, photoUrl, photoGallery, renderEditor))
                    }
                    addView(ImageView(activity).apply {
                        scaleType = ImageView.ScaleType.CENTER_CROP
                        contentDescription = "Additional profile photo"
                        Glide.with(activity).load(url).centerCrop()
                            .error(R.drawable.ralmenix_icon).into(this)
                    }, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
                }, LinearLayout.LayoutParams(0, activity.dp(72), 1f).apply { marginEnd = if (index < 4) activity.dp(6) else 0 })
            }
            // Fills the remaining slots with "+" tiles. slotNumber continues from the photo count
            // so the margin rule stays consistent. For example, 2 photos give placeholders
            // numbered 2, 3 and 4, and only slot 4 has no margin.
            repeat(5 - galleryPhotos.size) { repeatIndex ->
                val slotNumber = galleryPhotos.size + repeatIndex
                addView(FrameLayout(activity).apply {
                    background = GradientDrawable().apply { cornerRadius = activity.dp(8).toFloat(); setColor(0xFFEEEEEE.toInt()) }
                    isClickable = true; isFocusable = true; contentDescription = "Add profile photo"
                    setOnClickListener {
                        activity.showPhotoManagement(host, BeginProfileEditPrimaryPhotoReturnAction(activity, photoUrl, photoGallery, renderEditor))
                    }; addView(activity.label("+", 25, 0xFFE95B68.toInt(), true).apply { gravity = Gravity.CENTER }, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
                }, LinearLayout.LayoutParams(0, activity.dp(72), 1f).apply { marginEnd = if (slotNumber < 4) activity.dp(6) else 0 })
            }
        }
        host.addView(photoStrip)

        // About Me counts as filled once the text is not blank.
        addSection("ABOUT ME", aboutFilled, 1)
        // Shows the current length against the 500-character cap. It is added below the text field
        // but created first so the watcher can update it.
        val aboutLimit = TextView(activity).apply {
            text = "${aboutMe.element.length}/500"; textSize = 12f; gravity = Gravity.END
            setTextColor(0xFFAAAAAA.toInt()); setPadding(0, 0, activity.dp(18), activity.dp(10))
        }
        // The 500-character LengthFilter matches the counter. Typing or pasting beyond 500
        // characters is cut off.
        host.addView(EditText(activity).apply {
            setText(aboutMe.element); hint = "What do you want people to know?"; textSize = 16f; setTextColor(0xFF444444.toInt())
            setHintTextColor(0xFFAAAAAA.toInt()); gravity = Gravity.TOP or Gravity.START; minLines = 4; maxLines = 7; setPadding(activity.dp(22), activity.dp(16), activity.dp(22), activity.dp(8))
            background = null; inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
            filters = arrayOf(InputFilter.LengthFilter(500))
            // The watcher receives the fixed counts of the other field groups, the total of 19,
            // the title and the progress bar, together with the save handler, the runnable cell
            // and all the state that saveProfileEdits takes.
            addTextChangedListener(BeginProfileEditAboutBoxWatcher(aboutMe, aboutLimit, personalFilled, lifestyleFilled, photoFilled, qaFilled, 19, title, progressBar, aboutSaveRunnable, editorSaveHandler, profile, details, qa, relationship, children, profession, editorSaveStatus, activity, fallbackName))
        }, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)); host.addView(aboutLimit, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))

        // Q&A counts as filled with any one question, so this header shows 0% or 100%.
        addSection("Q&A (SELECT UP TO 3 QUESTIONS)", qaFilled, 1)
        val qaRow = LinearLayout(activity).apply {
            orientation = LinearLayout.HORIZONTAL; setPadding(activity.dp(12), activity.dp(10), activity.dp(12), activity.dp(12))
            repeat(3) { index ->
                val item = qa.getOrNull(index)
                // Each of the three slots has a fixed accent colour, picked by index, for its
                // border and "+".
                val tileColor = intArrayOf(0xFFFF4E9A.toInt(), 0xFF00A8C8.toInt(), 0xFF4857F5.toInt())[index]
                addView(FrameLayout(activity).apply {
                    background = GradientDrawable().apply { cornerRadius = activity.dp(14).toFloat(); setColor(Color.WHITE); setStroke(activity.dp(1), tileColor) }
                    isClickable = true; isFocusable = true; contentDescription = item?.get("question") ?: "Add a profile question"
                    setOnClickListener {
                        // Passes the index only for a filled tile, which lets editQuestion tell
                        // editing an existing question from adding a new one (null).
                        editQuestion(questions, activity, qa, details, renderEditor, profile, aboutMe, relationship, children, profession, editorSaveStatus, fallbackName, item?.let { index })
                    }
                    if (item == null) {
                        addView(activity.label("+", 28, tileColor, true).apply { gravity = Gravity.CENTER }, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
                    } else {
                        addView(activity.label(item["question"] ?: "", 11, activity.ink, true).apply {
                            maxLines = 4; ellipsize = TextUtils.TruncateAt.END; setPadding(activity.dp(8), activity.dp(7), activity.dp(8), activity.dp(7))
                        }, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
                        // A long press on a filled tile asks for confirmation. It then removes the
                        // question at that index, writes qa back into details["qa"], saves and
                        // re-renders. Later questions shift left, so removing slot 0 of three
                        // moves the old second question into slot 0.
                        setOnLongClickListener {
                            AlertDialog.Builder(activity).setTitle("Remove this question?").setNegativeButton("Keep", null)
                                .setPositiveButton("Remove") { _, _ -> qa.removeAt(index); details["qa"] = qa; saveProfileEdits(profile, details, qa, aboutMe, relationship, children, profession, editorSaveStatus, activity, fallbackName); renderEditor.element!!() }.show(); true
                        }
                    }
                }, LinearLayout.LayoutParams(0, activity.dp(84), 1f).apply { marginEnd = if (index < 2) activity.dp(8) else 0 })
            }
        }; host.addView(qaRow)
    }
}
