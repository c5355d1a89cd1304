/*
 * The one activity that holds every screen. Screens are built in code inside LinearLayout hosts;
 * this file keeps the state that several callbacks share, the start, the small UI helpers every
 * screen uses and the welcome and policy screens. The other screens live in the *Screens.kt files
 * as extension functions on this class.
 */
package com.ralmenix.app

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.net.Uri
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import java.io.File
import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlin.jvm.internal.Ref

class MainActivity : AppCompatActivity() {

    lateinit var api: RalmenixApi
    lateinit var laravelApi: RalmenixLaravelApi
    lateinit var draftPreferences: SharedPreferences

    /**
     * These colour getters call getColor on every read rather than caching, so each screen picks
     * up the resource value at the moment it builds a view.
     */
    val ink: Int get() = getColor(R.color.ralmenix_ink)
    val plum: Int get() = getColor(R.color.ralmenix_plum)
    val muted: Int get() = getColor(R.color.ralmenix_muted)

    // Shared by the screens and their callbacks.
    var verificationResendTimer: CountDownTimer? = null
    /**
     * The file from the most recent live-photo capture; screens set and read it across the camera
     * round trip.
     */
    var capturedPhoto: File? = null
    var memberPresenceEnabled = false
    val presenceHandler = Handler(Looper.getMainLooper())
    var memberActivityRunnable: Runnable? = null
    val approvalRefreshHandler = Handler(Looper.getMainLooper())
    /**
     * Fifteen seconds between approval-status refreshes posted on approvalRefreshHandler.
     */
    val approvalRefreshIntervalMs = 15_000L
    var approvalRefreshRunnable: Runnable? = null
    var unreadMessageCount = 0
    var unreadNotificationCount = 0
    var unreadActivityCount = 0
    /**
     * Screens install these callbacks so that code elsewhere can ask the visible screen to redraw
     * its badge or inbox; null means no such screen is showing.
     */
    var refreshUnreadBadge: (() -> Unit)? = null
    var visibleChatInboxRefresh: (() -> Unit)? = null
    var lastPassedProfile: Map<*, *>? = null
    var chatPollRunnable: Runnable? = null
    var pendingVoiceMessageFile: File? = null
    var managingProfilePhotos = false
    var replacingPrimaryProfilePhoto = false
    /**
     * Photo slot the next gallery pick is uploaded into; photo management sets it to the current
     * photo count plus one before launching the picker.
     */
    var pendingProfilePhotoSlot = 0
    var pendingPhotoManagementHost: LinearLayout? = null
    var pendingPhotoAfterUpload: (() -> Unit)? = null
    lateinit var pickProfilePhoto: ActivityResultLauncher<String>
    lateinit var googleSignIn: ActivityResultLauncher<Intent>
    lateinit var takeLivePhoto: ActivityResultLauncher<Uri>
    var onLivePhoto: ((Boolean) -> Unit)? = null
    lateinit var locationPermission: ActivityResultLauncher<String>
    /**
     * Defaults to a no-op so a permission result that arrives when no screen has set a handler is
     * dropped instead of failing.
     */
    var locationPermissionResult: (Boolean) -> Unit = {}
    lateinit var pickChatImage: ActivityResultLauncher<String>
    var onChatImagePicked: (Uri?) -> Unit = {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Two API clients are built from string resources; the second one keeps its session token
        // through LaravelSessionToken.
        api = RalmenixApi(this, getString(R.string.ralmenix_api_base_url))
        laravelApi = RalmenixLaravelApi(getString(R.string.ralmenix_laravel_api_base_url), LaravelSessionToken(this))
        draftPreferences = getSharedPreferences("ralmenix_draft", MODE_PRIVATE)
        // All result launchers are registered here, during onCreate, because the Activity Result
        // API requires registration before the activity is started; each one forwards its result
        // to a field or function that screens can change later.
        pickProfilePhoto = registerForActivityResult(ActivityResultContracts.GetContent()) { uri -> onProfilePhotoPicked(uri) }
        takeLivePhoto = registerForActivityResult(ActivityResultContracts.TakePicture()) { saved -> onLivePhoto?.invoke(saved) }
        googleSignIn = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result -> onGoogleSignInResult(result.data) }
        locationPermission = registerForActivityResult(ActivityResultContracts.RequestPermission()) { locationPermissionResult(it) }
        pickChatImage = registerForActivityResult(ActivityResultContracts.GetContent()) { uri -> onChatImagePicked(uri) }
        // An existing session skips the welcome screen; otherwise the account options are the
        // first screen.
        if (api.hasSession()) openProfileOrHome() else showAccountOptions()
    }

    override fun onDestroy() {
        // Pending polling runnables, the approval refresh and the resend countdown are all stopped
        // here so none of them fires against a destroyed activity.
        stopChatPolling()
        stopMemberActivityPolling()
        approvalRefreshRunnable?.let(approvalRefreshHandler::removeCallbacks)
        verificationResendTimer?.cancel()
        super.onDestroy()
    }

    /**
     * Converts density-independent pixels to whole pixels by truncation: at density 2.0, dp(24) is
     * 48; at density 1.5, dp(3) is 4.5 and becomes 4.
     */
    fun dp(value: Int): Int = (value * resources.displayMetrics.density).toInt()

    /** A new scrolling screen; returns the column that the screen fills. */
    fun newScreen(): LinearLayout {
        val column = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dp(24), dp(24), dp(24), dp(24))
        }
        // Each call replaces the activity's whole content view, so the previous screen's views are
        // dropped and only the returned column stays on screen.
        setContentView(ScrollView(this).apply {
            setBackgroundColor(getColor(R.color.ralmenix_cream))
            addView(column)
        })
        return column
    }

    fun label(text: String, size: Int, color: Int, bold: Boolean = false): TextView = TextView(this).apply {
        this.text = text
        textSize = size.toFloat()
        setTextColor(color)
        if (bold) typeface = Typeface.DEFAULT_BOLD
    }

    /**
     * A fixed-height gap for vertical stacks; the width of 1 px only keeps the view non-empty.
     */
    fun space(height: Int): View = View(this).apply { layoutParams = LinearLayout.LayoutParams(1, dp(height)) }

    fun card(title: String, body: String): LinearLayout = LinearLayout(this).apply {
        orientation = LinearLayout.VERTICAL
        setPadding(dp(16), dp(14), dp(16), dp(14))
        // A rounded 14 dp surface panel with a bold title, a 4 dp gap and a muted body.
        background = GradientDrawable().apply { cornerRadius = dp(14).toFloat(); setColor(getColor(R.color.ralmenix_surface)) }
        addView(label(title, 17, ink, true))
        addView(space(4))
        addView(label(body, 14, muted))
    }

    /**
     * Shared base for the three button styles: a pill shape with 24 dp corners, the label kept in
     * its own case, and the click routed to action.
     */
    private fun button(text: String, fill: Int, textColor: Int, action: () -> Unit): Button = Button(this).apply {
        this.text = text
        isAllCaps = false
        setTextColor(textColor)
        background = GradientDrawable().apply { cornerRadius = dp(24).toFloat(); setColor(fill) }
        setOnClickListener { action() }
    }

    fun primaryButton(text: String, action: () -> Unit): Button = button(text, getColor(R.color.ralmenix_wine), Color.WHITE, action)

    fun secondaryButton(text: String, action: () -> Unit): Button = button(text, getColor(R.color.ralmenix_blush), ink, action)

    fun textButton(text: String, action: () -> Unit): Button = button(text, Color.TRANSPARENT, plum, action)

    fun input(hint: String): EditText = EditText(this).apply {
        this.hint = hint
        setTextColor(ink)
        setHintTextColor(muted)
    }

    /**
     * Always uses the long duration, so every toast stays visible for the longer system interval.
     */
    fun toast(text: String) = Toast.makeText(this, text, Toast.LENGTH_LONG).show()

    fun showMessage(title: String, body: String) {
        AlertDialog.Builder(this).setTitle(title).setMessage(body).setPositiveButton("OK", null).show()
    }

    fun showError(title: String, error: Exception) = showMessage(title, userFacingError(error, "Please try again."))

    /** The server's own words where it sent some, otherwise a plain sentence for the failure. */
    fun userFacingError(error: Exception, fallback: String): String = when (error) {
        is ApiHttpException -> error.message?.takeIf { it.isNotBlank() } ?: fallback
        is ConnectException, is SocketTimeoutException, is UnknownHostException ->
            "Could not reach Ralmenix. Check your connection and try again."
        is IOException -> error.message?.takeIf { it.isNotBlank() } ?: fallback
        else -> fallback
    }

    /** The welcome screen: logo, rotating hero images and the ways in. */
    fun showAccountOptions() {
        val column = newScreen()
        val logo = ImageView(this).apply {
            setImageResource(R.drawable.ralmenix_logo)
            contentDescription = "Ralmenix"
        }
        // The logo is a 96 dp square centred in the column.
        column.addView(logo, LinearLayout.LayoutParams(dp(96), dp(96)).apply { gravity = Gravity.CENTER_HORIZONTAL })
        // The logo floats and pulses only while it is attached.
        val translation = ObjectAnimator.ofFloat(logo, View.TRANSLATION_Y, 0f, -dp(6).toFloat()).apply {
            // Both animations run 1600 ms one way and then reverse forever: translation moves up
            // by 6 dp, while pulse fades alpha from 1 to 0.8.
            duration = 1600; repeatMode = ValueAnimator.REVERSE; repeatCount = ValueAnimator.INFINITE
        }
        val pulse = ObjectAnimator.ofFloat(logo, View.ALPHA, 1f, 0.8f).apply {
            duration = 1600; repeatMode = ValueAnimator.REVERSE; repeatCount = ValueAnimator.INFINITE
        }
        logo.addOnAttachStateChangeListener(MainActivityFloatingMotionListener(translation, pulse))
        column.addView(label("Ralmenix", 30, plum, true).apply { gravity = Gravity.CENTER })
        column.addView(label("Meet someone ready for a serious relationship.", 15, muted).apply { gravity = Gravity.CENTER })
        column.addView(space(16))

        val hero = FrameLayout(this)
        val photo = ImageView(this).apply { scaleType = ImageView.ScaleType.CENTER_CROP }
        hero.addView(photo, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
        val dots = LinearLayout(this).apply { gravity = Gravity.CENTER }
        // One 8 dp dot per hero image with 3 dp on each side, so the number of indicators always
        // equals HERO_IMAGES.size.
        val indicators = HERO_IMAGES.map {
            View(this).also { dot -> dots.addView(dot, LinearLayout.LayoutParams(dp(8), dp(8)).apply { setMargins(dp(3), 0, dp(3), 0)}) }
        }
        hero.addView(dots, FrameLayout.LayoutParams(MATCH_PARENT, dp(24), Gravity.BOTTOM))
        column.addView(hero, LinearLayout.LayoutParams(MATCH_PARENT, dp(220)))
        // The index of the hero image on screen is held in a shared reference so that
        // showHeroImage and the rotator read and write the same value.
        val heroImageIndex = Ref.IntRef()
        // The first image is drawn at once; the rotator is first posted 4 seconds later on the
        // photo view.
        showHeroImage(heroImageIndex, this, indicators, photo, hero, 0)
        photo.postDelayed(HeroImageRotator(hero, this, heroImageIndex, photo, indicators), 4000L)

        column.addView(space(20))
        column.addView(primaryButton("Sign up with email", ShowAccountOptionsSignUpAction(this)))
        column.addView(space(10))
        // A function reference is passed straight in as the click action.
        column.addView(secondaryButton("Sign in", ::showSignIn))
        column.addView(space(10))
        column.addView(secondaryButton("Continue with Google", ShowAccountOptionsGoogleSignInAction(this)).apply {
            setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.google_logo, 0, 0, 0)
        })
        column.addView(space(16))
        val policyText = "By continuing you agree to our Terms and Code of Conduct."
        val policy = SpannableString(policyText).apply {
            // The link span runs from the start of "Terms" up to, but not including, the final
            // character, so the whole phrase "Terms and Code of Conduct" is tappable and the
            // closing period is not.
            setSpan(PolicyLinkSpan(this@MainActivity), policyText.indexOf("Terms"), policyText.length - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        column.addView(label("", 13, muted).apply {
            text = policy
            // Without LinkMovementMethod a TextView passes no taps to its clickable spans, and the
            // policy link would do nothing.
            movementMethod = LinkMovementMethod.getInstance()
            gravity = Gravity.CENTER
        })
    }

    /** The terms and the code of conduct; onBack leaves. */
    fun showPolicies(onBack: () -> Unit) {
        val column = newScreen()
        // The close icon and the Back button at the bottom both call onBack, so there are two ways
        // out.
        column.addView(ImageView(this).apply {
            setImageResource(R.drawable.welcome_cross)
            contentDescription = "Close"
            setOnClickListener { onBack() }
        }, LinearLayout.LayoutParams(dp(32), dp(32)))
        column.addView(label("Our policies", 24, ink, true))
        column.addView(space(12))
        column.addView(secondaryButton("Terms of Service & Privacy", ShowTermsOfService(this)))
        column.addView(space(10))
        column.addView(secondaryButton("Code of Conduct", ShowCodeOfConduct(this)))
        column.addView(space(16))
        column.addView(textButton("‹  Back", onBack))
    }

    companion object {
        /**
         * HERO_IMAGES and HERO_CAPTIONS are paired by index, so both arrays must keep the same
         * length and order.
         */
        private val HERO_IMAGES = intArrayOf(R.drawable.ralmenix_intro_meet, R.drawable.ralmenix_intro_story, R.drawable.ralmenix_intro_marriage)
        private val HERO_CAPTIONS = arrayOf("Meet", "Share your story", "Build a marriage")

        /** Shows hero image [index] (wrapping around) and marks its indicator. */
        fun showHeroImage(heroImageIndex: Ref.IntRef, activity: MainActivity, heroIndicators: List<View>, photo: ImageView, hero: FrameLayout, index: Int) {
            // floorMod wraps the index in both directions across the three images: 3 becomes 0 and
            // -1 becomes 2, so a caller can step past either end.
            val shown = Math.floorMod(index, HERO_IMAGES.size)
            heroImageIndex.element = shown
            photo.setImageResource(HERO_IMAGES[shown])
            hero.contentDescription = HERO_CAPTIONS[shown]
            heroIndicators.forEachIndexed { position, dot ->
                dot.background = GradientDrawable().apply {
                    shape = GradientDrawable.OVAL
                    // The dot for the shown image is opaque white; every other dot is white at
                    // 0x80 alpha, which is about half transparent.
                    setColor(if (position == shown) Color.WHITE else 0x80FFFFFF.toInt())
                }
            }
        }
    }
}
