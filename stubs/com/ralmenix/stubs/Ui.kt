/*
 * Stand-in for a person at the device: a small driver that reads and works the running app's
 * screen under Robolectric (the launcher and the Robolectric tests both use it). It knows no
 * particular screen: it renders the visible views as text and taps, holds, types and picks by the
 * text that a person would see.
 */
package com.ralmenix.stubs

import android.app.Dialog
import android.os.Looper
import android.text.Spanned
import android.text.method.PasswordTransformationMethod
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.CompoundButton
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.ralmenix.app.MainActivity
import java.time.Duration
import java.util.concurrent.ThreadPoolExecutor
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class Ui(val activity: AppCompatActivity) {
    private val looper get() = shadowOf(Looper.getMainLooper())

    /**
     * Runs the main Looper until the app is quiet for 3 rounds in a row (at most about 10 s): no
     * stand-in server request in flight or newly started, no executor thread of the app ("pool-")
     * running, and nothing for the Looper to run.
     */
    fun settle() {
        var quiet = 0
        var seen = -1L
        var rounds = 0
        while (quiet < 3 && rounds++ < 400) {
            val busy = !looper.isIdle
            looper.idle()
            Thread.sleep(25)
            val count = StubServer.requestCount
            if (busy || StubServer.inFlight > 0 || count != seen || workerRunning()) { quiet = 0; seen = count } else quiet++
        }
    }

    /** The app's request executors (RalmenixApi's and RalmenixLaravelApi's), whose queues show work not yet sent. */
    private val executors: List<ThreadPoolExecutor> by lazy {
        val app = activity as? MainActivity ?: return@lazy emptyList()
        listOf(app.api, app.laravelApi).mapNotNull { client ->
            var executor: Any? = client.javaClass.getDeclaredField("executor").apply { isAccessible = true }.get(client)
            // Executors.newSingleThreadExecutor wraps its ThreadPoolExecutor in a delegate's field "e".
            while (executor != null && executor !is ThreadPoolExecutor) {
                executor = generateSequence<Class<*>>(executor.javaClass) { it.superclass }.mapNotNull { type ->
                    type.declaredFields.firstOrNull { it.name == "e" }
                }.firstOrNull()?.apply { isAccessible = true }?.get(executor)
            }
            executor as? ThreadPoolExecutor
        }
    }

    private fun workerRunning() = executors.any { it.queue.isNotEmpty() } || Thread.getAllStackTraces().keys.any {
        it !== Thread.currentThread() && it.name.startsWith("pool-") && it.state == Thread.State.RUNNABLE
    }

    /** Lets [ms] of the device's clock pass (delayed work and timers run), then settles. */
    fun advance(ms: Long = 1000) {
        settle()
        looper.idleFor(Duration.ofMillis(ms))
        settle()
    }

    /** The dialog on top, if one is showing. */
    fun dialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    /** The visible screen (and a showing dialog) as indented text lines. */
    fun screen(): String {
        val screen = rendered(activity.window.decorView).joinToString("\n").trimIndent()
        val dialog = dialog()?.window?.decorView?.let { rendered(it).joinToString("\n").trimIndent() }
        val closed = if (activity.isFinishing) "\n(the app has closed)" else ""
        return (if (dialog == null) screen else "$screen\n── dialog ──\n$dialog") + closed
    }

    private fun rendered(v: View): List<String> {
        if (!shown(v)) return emptyList()
        label(v)?.let { text -> return text.lines().filter { it.isNotBlank() } }
        if (v !is ViewGroup) return emptyList()
        val kids = (0 until v.childCount).map { rendered(v.getChildAt(it)) }.filter { it.isNotEmpty() }
        return if (kids.size > 1) kids.flatten().map { "  $it" } else kids.flatten()
    }

    private fun shown(v: View) = v.visibility == View.VISIBLE && !(v.width > 0 && v.translationX <= -v.width)

    /** The text of a leaf widget ("" for one that shows nothing); null for a plain container. */
    private fun label(v: View): String? = when (v) {
        is DatePicker -> "<date: %04d-%02d-%02d>".format(v.year, v.month + 1, v.dayOfMonth)
        is Spinner -> "<choice: ${if (v.selectedItemPosition < 0) "" else itemText(v, v.selectedItemPosition)}" +
            " (${v.adapter?.count ?: 0} options)>"
        is AdapterView<*> -> v.adapter?.let { a -> (0 until a.count).joinToString("\n") { "${mark(v, it)}${itemText(v, it)}" } }
        is EditText -> "[${v.hint ?: ""}: " +
            (if (v.transformationMethod is PasswordTransformationMethod) "•".repeat(v.length()) else v.text.toString()) + "]"
        is CompoundButton -> (if (v.isChecked) "[x] " else "[ ] ") + v.text + disabled(v)
        is Button -> "(${v.text})${disabled(v)}"
        is TextView -> if (v.text.isNullOrBlank()) "" else if (v.isClickable) "(${v.text})${disabled(v)}" else v.text.toString()
        is ImageView -> v.contentDescription?.let { "<image: $it>" } ?: if (v.isClickable) "<image>" else ""
        is SeekBar -> "<slider: ${v.progress}/${v.max}>"
        is ProgressBar -> "<loading>"
        else -> null
    }

    private fun disabled(v: View) = if (v.isEnabled) "" else " (disabled)"

    private fun mark(list: AdapterView<*>, position: Int): String {
        val choices = list as? android.widget.AbsListView ?: return "• "
        if (choices.choiceMode == android.widget.AbsListView.CHOICE_MODE_NONE) return "• "
        return if (choices.isItemChecked(position)) "[x] " else "[ ] "
    }

    private fun itemText(list: AdapterView<*>, position: Int): String {
        val item = list.adapter.getItem(position)
        if (item is CharSequence) return item.toString()
        val view = list.adapter.getView(position, null, list as? ViewGroup)
        return allViews(view).filterIsInstance<TextView>().joinToString(" ") { it.text }.ifBlank { item.toString() }
    }

    private fun allViews(root: View): List<View> {
        if (!shown(root)) return emptyList()
        val own = listOf(root)
        if (root !is ViewGroup || root is AdapterView<*> || root is DatePicker) return own
        return own + (0 until root.childCount).flatMap { allViews(root.getChildAt(it)) }
    }

    /** The visible views of the dialog on top, or else of the activity. */
    fun views(): List<View> = allViews((dialog()?.window ?: activity.window).decorView)

    private class Target(val text: String, val view: View, val act: () -> Unit)

    private fun targets(views: List<View>): List<Target> = views.flatMap { v ->
        val out = ArrayList<Target>()
        if (v is AdapterView<*> && v !is Spinner) v.adapter?.let { a ->
            for (i in 0 until a.count) out += Target(itemText(v, i), v) {
                v.performItemClick(v.getChildAt(i - v.firstVisiblePosition), i, a.getItemId(i))
            }
        }
        val text = (v as? TextView)?.text
        if (text is Spanned) text.getSpans(0, text.length, ClickableSpan::class.java).forEach { span ->
            out += Target(text.substring(text.getSpanStart(span), text.getSpanEnd(span)), v) { span.onClick(v) }
        }
        if (text != null && v !is EditText) out += Target(text.toString(), v) { click(v) }
        v.contentDescription?.let { out += Target(it.toString(), v) { click(v) } }
        out
    }

    private fun <T : Any> best(items: List<T>, text: String, key: (T) -> String?): T? =
        items.firstOrNull { key(it)?.trim() == text }
            ?: items.firstOrNull { key(it)?.trim().equals(text, ignoreCase = true) }
            ?: items.firstOrNull { key(it)?.contains(text, ignoreCase = true) == true }

    /** The visible view (in the dialog on top, else the activity) showing [text]. */
    fun find(text: String): View? = best(targets(views()), text) { it.text }?.view

    /**
     * Taps what shows [text] (exact text or description first, then a part of it): a link span,
     * a list item, or the view or its nearest clickable ancestor. A showing dialog comes first.
     */
    fun tap(text: String) {
        val target = best(targets(views()), text) { it.text }
            ?: dialog()?.let { best(targets(allViews(activity.window.decorView)), text) { it.text } }
            ?: throw IllegalStateException("Nothing on screen shows \"$text\".")
        target.act()
        settle()
    }

    /** Long-presses what shows [text]: the view or its nearest ancestor that takes a long press. */
    fun hold(text: String) {
        var view = find(text) ?: throw IllegalStateException("Nothing on screen shows \"$text\".")
        while (!view.isLongClickable) view = view.parent as? View ?: throw IllegalStateException("\"$text\" takes no long press.")
        view.performLongClick()
        settle()
    }

    private fun click(v: View) {
        var view: View? = v
        while (view != null && !view.isClickable) view = view.parent as? View
        if (view == null) throw IllegalStateException("\"${(v as? TextView)?.text ?: v.contentDescription}\" cannot be tapped.")
        if (!view.isEnabled) throw IllegalStateException("\"${(v as? TextView)?.text ?: v.contentDescription}\" is disabled.")
        view.performClick()
    }

    /** Sets the text of the field whose hint (or description) is, or else contains, [hint]. */
    fun type(hint: String, text: String) {
        val fields = views().filterIsInstance<EditText>()
        val field = best(fields, hint) { it.hint?.toString() } ?: best(fields, hint) { it.contentDescription?.toString() }
            ?: throw IllegalStateException("No field with the hint \"$hint\".")
        field.requestFocus()
        field.setText(text)
        settle()
    }

    /** Taps a button or list item of the showing dialog (tap, type, dialog and back settle afterwards). */
    fun dialog(text: String) {
        dialog() ?: throw IllegalStateException("No dialog is showing.")
        val target = best(targets(views()), text) { it.text } ?: throw IllegalStateException("The dialog shows no \"$text\".")
        target.act()
        settle()
    }

    /** Picks the option [text] of a visible Spinner. */
    fun select(text: String) {
        for (spinner in views().filterIsInstance<Spinner>()) {
            val position = best((0 until (spinner.adapter?.count ?: 0)).toList(), text) { itemText(spinner, it) } ?: continue
            spinner.setSelection(position)
            looper.idleFor(Duration.ofMillis(100))
            return
        }
        throw IllegalStateException("No choice offers \"$text\".")
    }

    /** Sets the visible date picker to the date [year]-[month]-[day] (month 1..12). */
    fun date(year: Int, month: Int, day: Int) {
        val picker = views().filterIsInstance<DatePicker>().firstOrNull() ?: throw IllegalStateException("No date picker is showing.")
        picker.updateDate(year, month - 1, day)
    }

    /** Presses Back: cancels a showing dialog, else goes to the activity's back dispatcher. */
    @Suppress("DEPRECATION")
    fun back() {
        dialog()?.onBackPressed() ?: activity.onBackPressedDispatcher.onBackPressed()
        settle()
    }

    /** The text of the latest toast, if any. */
    fun toastText(): String? = ShadowToast.getTextOfLatestToast()
}
