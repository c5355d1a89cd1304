/*
 * The account screens: sign up (with or without the profile questions), email verification, sign
 * in, password reset, Google sign-in, the session check at start and sign out.
 */
package com.ralmenix.app

import android.app.DatePickerDialog
import android.content.Intent
import android.text.InputType
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import java.time.LocalDate
import java.time.Period
import kotlin.jvm.internal.Ref

internal val GENDERS = listOf("Man", "Woman", "Non-Binary", "Trans Man", "Trans Woman")
internal val INTERESTS = listOf("Men", "Women")
internal val EDUCATION_LEVELS = listOf("High school", "Technical / vocational", "Some college", "Bachelor's degree", "Master's degree", "Doctorate", "Prefer not to say")
internal val RELATIONSHIP_GOALS = listOf("Marriage", "A long-term relationship", "Companionship", "Friendship first", "Starting a family")

internal fun MainActivity.isGmailAddress(address: String): Boolean = Regex("^[a-z0-9][a-z0-9.+]{0,63}@gmail\\.com$").matches(address)

private fun MainActivity.passwordInput(hint: String): EditText = input(hint).apply {
    inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
}

private fun MainActivity.choices(options: List<String>, selected: String?): RadioGroup = RadioGroup(this).apply {
    options.forEach { option ->
        addView(RadioButton(this@choices).apply {
            id = View.generateViewId(); text = option; tag = option; setTextColor(ink)
            isChecked = option == selected
        })
    }
}

private fun RadioGroup.choice(): String? = findViewById<RadioButton>(checkedRadioButtonId)?.tag?.toString()

/** The first step of sign-up and of sign-in: the Gmail address. */
private fun MainActivity.emailStep(title: String, onContinue: (EditText) -> () -> Unit, otherWay: String, onOtherWay: () -> Unit) {
    val column = newScreen()
    column.addView(textButton("‹  Back") { showAccountOptions() })
    column.addView(label(title, 26, ink, true))
    column.addView(label("Use your Gmail address.", 15, muted))
    column.addView(space(12))
    val email = input("Email address").apply {
        inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        setText(draftPreferences.getString("registration_email", ""))
    }
    column.addView(email)
    column.addView(space(12))
    column.addView(primaryButton("Continue", onContinue(email)))
    column.addView(textButton(otherWay, onOtherWay))
}

internal fun MainActivity.showSignUp(): Unit = emailStep("Create your account", { SignUpContinueAction(it, this) }, "Already a member? Sign in") { showSignIn() }

internal fun MainActivity.showSignUpName(emailAddress: String) {
    val column = newScreen()
    column.addView(textButton("‹  Back") { showSignUp() })
    column.addView(label("What's your first name?", 26, ink, true))
    column.addView(space(12))
    val firstName = input("First name").apply { inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS }
    val nameStatus = label("", 13, muted)
    val continueButton = primaryButton("Continue", NameContinueAction(firstName, this, emailAddress))
    firstName.addTextChangedListener(NameTextWatcher(nameStatus, continueButton))
    firstName.setText(draftPreferences.getString("registration_name", ""))
    MainActivity.updateNameStatus(nameStatus, continueButton, firstName.text)
    column.addView(firstName)
    column.addView(nameStatus)
    column.addView(space(12))
    column.addView(continueButton)
}

/** Keeps the name's status line and the Continue button in step with the typed name. */
internal fun MainActivity.Companion.updateNameStatus(nameStatus: TextView, continueButton: Button, text: CharSequence?) {
    val length = text?.trim()?.length ?: 0
    continueButton.isEnabled = length in 2..30
    nameStatus.text = when {
        length == 0 -> "This is how you appear on Ralmenix."
        length < 2 -> "Use at least 2 characters."
        length > 30 -> "Use 30 characters or fewer."
        else -> "Looks good."
    }
}

internal fun MainActivity.showSignUpBirthDate(emailAddress: String, firstName: String) {
    val column = newScreen()
    column.addView(textButton("‹  Back") { showSignUpName(emailAddress) })
    column.addView(label("When were you born, $firstName?", 26, ink, true))
    column.addView(label("Ralmenix is for adults aged 18 and over.", 15, muted))
    column.addView(space(12))
    val chosen = Ref.ObjectRef<LocalDate?>()
    chosen.element = draftPreferences.getString("registration_birth_date", null)?.let(LocalDate::parse)
    val shown = label(chosen.element?.toString() ?: "No date chosen", 17, ink, true)
    column.addView(shown)
    column.addView(space(8))
    column.addView(secondaryButton("Choose your birth date") {
        val start = chosen.element ?: LocalDate.now().minusYears(25)
        DatePickerDialog(this, R.style.Theme_Ralmenix_DatePicker, { _, year, month, day ->
            chosen.element = LocalDate.of(year, month + 1, day)
            shown.text = chosen.element.toString()
        }, start.year, start.monthValue - 1, start.dayOfMonth).show()
    })
    column.addView(space(12))
    column.addView(primaryButton("Continue") {
        val birthDate = chosen.element
        when {
            birthDate == null -> toast("Choose your birth date to continue.")
            Period.between(birthDate, LocalDate.now()).years < 18 -> toast("You must be 18 or older to join Ralmenix.")
            else -> {
                draftPreferences.edit().putString("registration_birth_date", birthDate.toString()).apply()
                showSignUpGender(emailAddress, firstName, birthDate)
            }
        }
    })
}

/** Gender and who they are interested in; then the education step, or the short path without the profile questions. */
internal fun MainActivity.showSignUpGender(emailAddress: String, firstName: String, birthDate: LocalDate) {
    val column = newScreen()
    column.addView(textButton("‹  Back") { showSignUpBirthDate(emailAddress, firstName) })
    column.addView(label("I am a", 22, ink, true))
    val gender = choices(GENDERS, draftPreferences.getString("registration_gender", null))
    column.addView(gender)
    column.addView(space(12))
    column.addView(label("Interested in", 22, ink, true))
    val interest = choices(INTERESTS, draftPreferences.getString("registration_interested_in", null))
    column.addView(interest)
    column.addView(space(12))
    fun saved(next: (String, String) -> Unit) {
        val chosenGender = gender.choice()
        val chosenInterest = interest.choice()
        if (chosenGender == null || chosenInterest == null) return toast("Choose your gender and who you are interested in.")
        draftPreferences.edit().putString("registration_gender", chosenGender).putString("registration_interested_in", chosenInterest).apply()
        next(chosenGender, chosenInterest)
    }
    column.addView(primaryButton("Continue") { saved { chosenGender, _ -> showSignUpEducation(emailAddress, firstName, birthDate, chosenGender) } })
    column.addView(textButton("Skip the profile questions") {
        saved { chosenGender, chosenInterest -> showSignUpPasswordOnly(emailAddress, firstName, birthDate, chosenGender, chosenInterest) }
    })
}

private fun MainActivity.showSignUpEducation(emailAddress: String, firstName: String, birthDate: LocalDate, gender: String) {
    val column = newScreen()
    column.addView(textButton("‹  Back") { showSignUpGender(emailAddress, firstName, birthDate) })
    column.addView(label("Your education", 26, ink, true))
    val levels = choices(EDUCATION_LEVELS, draftPreferences.getString("registration_education", null))
    column.addView(levels)
    column.addView(space(12))
    column.addView(primaryButton("Continue", EducationContinueAction(levels, EDUCATION_LEVELS, this, emailAddress, firstName, birthDate, gender)))
}

internal fun MainActivity.showSignUpHeight(emailAddress: String, firstName: String, birthDate: LocalDate, gender: String, education: String) {
    val column = newScreen()
    column.addView(textButton("‹  Back") { showSignUpEducation(emailAddress, firstName, birthDate, gender) })
    column.addView(label("How tall are you?", 26, ink, true))
    val feet = input("Feet").apply { inputType = InputType.TYPE_CLASS_NUMBER; setText(draftPreferences.getString("registration_height_feet", "")) }
    val inches = input("Inches").apply { inputType = InputType.TYPE_CLASS_NUMBER; setText(draftPreferences.getString("registration_height_inches", "")) }
    column.addView(feet)
    column.addView(inches)
    column.addView(space(12))
    column.addView(primaryButton("Continue", HeightContinueAction(feet, inches, this, emailAddress, firstName, birthDate, gender, education)))
}

internal fun MainActivity.showSignUpRelationshipGoals(emailAddress: String, firstName: String, birthDate: LocalDate, gender: String, education: String, heightFeet: Int, heightInches: Int, interestedIn: String) {
    val column = newScreen()
    column.addView(textButton("‹  Back") { showSignUpHeight(emailAddress, firstName, birthDate, gender, education) })
    column.addView(label("What are you looking for?", 26, ink, true))
    column.addView(label("Choose up to 4.", 15, muted))
    val selectedGoals = LinkedHashSet(draftPreferences.getStringSet("registration_relationship_goals", emptySet()).orEmpty())
    RELATIONSHIP_GOALS.forEach { goal ->
        column.addView(CheckBox(this).apply {
            text = goal; setTextColor(ink); isChecked = goal in selectedGoals
            setOnCheckedChangeListener { _, checked -> if (checked) selectedGoals += goal else selectedGoals -= goal }
        })
    }
    column.addView(space(12))
    column.addView(primaryButton("Continue", SignUpGoalsContinueAction(RELATIONSHIP_GOALS, this, emailAddress, firstName, birthDate, gender, education, heightFeet, heightInches, interestedIn, selectedGoals)))
}

/** The password step: two fields and the account action that [create] builds from them. */
private fun MainActivity.passwordStep(hint: String, onBack: () -> Unit, create: (EditText, EditText) -> () -> Unit) {
    val column = newScreen()
    column.addView(textButton("‹  Back", onBack))
    column.addView(label("Choose a password", 26, ink, true))
    column.addView(label(hint, 15, muted))
    val password = passwordInput("Password")
    val confirmPassword = passwordInput("Confirm password")
    column.addView(password)
    column.addView(confirmPassword)
    column.addView(space(12))
    column.addView(primaryButton("Create account", create(password, confirmPassword)))
}

internal fun MainActivity.showSignUpDetails(emailAddress: String, firstName: String, birthDate: LocalDate, gender: String, education: String, heightFeet: Int, heightInches: Int, interestedIn: String, relationshipGoals: List<String>) =
    passwordStep("Exactly 8 characters.", { showSignUpRelationshipGoals(emailAddress, firstName, birthDate, gender, education, heightFeet, heightInches, interestedIn) }) { password, confirmPassword ->
        CreateAccountAction(password, confirmPassword, this, firstName, emailAddress, birthDate, gender, education, heightFeet, heightInches, interestedIn, relationshipGoals)
    }

private fun MainActivity.showSignUpPasswordOnly(emailAddress: String, firstName: String, birthDate: LocalDate, gender: String, interestedIn: String) =
    passwordStep("Exactly 8 characters. You can answer the profile questions later.", { showSignUpGender(emailAddress, firstName, birthDate) }) { password, confirmPassword ->
        CreateAccountWithoutQuestionsAction(password, confirmPassword, this, firstName, emailAddress, birthDate, gender, interestedIn)
    }

private fun MainActivity.signUp(emailAddress: String, data: Map<String, Any?>) {
    api.authenticate("signup", data, onSuccess = {
        draftPreferences.edit().putString("registration_email", emailAddress).apply()
        showVerificationRequired(emailAddress)
    }, onFailure = ::showAuthError)
}

internal fun MainActivity.createEmailAccount(firstName: String, emailAddress: String, birthDate: LocalDate, gender: String, education: String, heightFeet: Int, heightInches: Int, interestedIn: String, relationshipGoals: List<String>, password: String) {
    signUp(emailAddress, mapOf(
        "email" to emailAddress, "password" to password, "name" to firstName, "birthDate" to birthDate.toString(),
        "gender" to gender, "interestedIn" to interestedIn, "education" to education,
        "heightFeet" to heightFeet, "heightInches" to heightInches, "relationshipGoals" to relationshipGoals,
    ))
}

internal fun MainActivity.createEmailAccountWithoutProfileQuestions(firstName: String, emailAddress: String, birthDate: LocalDate, gender: String, interestedIn: String, password: String) {
    signUp(emailAddress, mapOf(
        "email" to emailAddress, "password" to password, "name" to firstName, "birthDate" to birthDate.toString(),
        "gender" to gender, "interestedIn" to interestedIn,
    ))
}

internal fun MainActivity.showVerificationRequired(email: String) {
    val column = newScreen()
    column.addView(label("Verify your email", 26, ink, true))
    column.addView(label("Enter the 4-digit code we sent to $email.", 15, muted))
    column.addView(space(12))
    val code = input("4-digit code").apply { inputType = InputType.TYPE_CLASS_NUMBER }
    val status = label("", 14, plum)
    val verify = primaryButton("Verify", VerifyCodeAction(code, this, status)).apply { isEnabled = false }
    code.addTextChangedListener(VerificationCodeWatcher(verify))
    val resend = Ref.ObjectRef<Button>()
    resend.element = secondaryButton("Resend code", VerificationResendAction(resend, this, email, status))
    column.addView(code)
    column.addView(status)
    column.addView(space(12))
    column.addView(verify)
    column.addView(space(10))
    column.addView(resend.element)
    column.addView(textButton("Sign out") { signOutFromApp() })
}

internal fun MainActivity.startVerificationResendCountdown(resendButton: Button) {
    resendButton.isEnabled = false
    verificationResendTimer?.cancel()
    verificationResendTimer = ResendCountdownTimer(resendButton).start()
}

internal fun MainActivity.showSignIn(): Unit = emailStep("Welcome back", { SignInContinueAction(it, this) }, "New to Ralmenix? Sign up") { showSignUp() }

internal fun MainActivity.showSignInPassword(email: String) {
    val column = newScreen()
    column.addView(textButton("‹  Back") { showSignIn() })
    column.addView(label("Enter your password", 26, ink, true))
    column.addView(label(email, 15, muted))
    column.addView(space(12))
    val password = passwordInput("Password")
    column.addView(password)
    column.addView(space(12))
    column.addView(primaryButton("Sign in") {
        api.authenticate("signin", mapOf("email" to email, "password" to password.text.toString()), onSuccess = { openProfileOrHome() }, onFailure = ::showAuthError)
    })
    column.addView(textButton("Forgot password?") { sendPasswordReset(email) })
}

/** Sends a reset code, then shows the screen that takes it with the new password. */
internal fun MainActivity.sendPasswordReset(email: String) {
    api.authenticate("password-reset/request", mapOf("email" to email), onSuccess = {
        val column = newScreen()
        column.addView(textButton("‹  Back") { showSignInPassword(email) })
        column.addView(label("Reset your password", 26, ink, true))
        column.addView(label("If an account exists for $email, we sent it a 4-digit code.", 15, muted))
        val code = input("4-digit code").apply { inputType = InputType.TYPE_CLASS_NUMBER }
        val password = passwordInput("New password")
        val confirmPassword = passwordInput("Confirm new password")
        val status = label("", 14, plum)
        val resetButton = Ref.ObjectRef<Button>()
        val resendButton = Ref.ObjectRef<Button>()
        resetButton.element = primaryButton("Reset password", PasswordResetConfirmAction(code, password, status, confirmPassword, resetButton, this, email))
        resendButton.element = secondaryButton("Resend code", PasswordResetResendAction(resendButton, this, email, status))
        listOf(code, password, confirmPassword, status, space(12), resetButton.element, space(10), resendButton.element).forEach(column::addView)
        startVerificationResendCountdown(resendButton.element)
    }, onFailure = ::showAuthError)
}

internal fun MainActivity.showAuthError(error: Exception) = showMessage("Could not continue", userFacingError(error, "Please check your details and try again."))

/** Checks the stored session, then routes the member to verification, setup or home. */
internal fun MainActivity.openProfileOrHome() {
    api.authenticate("session", onSuccess = { result ->
        if (result["emailVerified"] != true) {
            VerificationRequiredAction(this, result)()
        } else {
            api.call("getMyProfile", onSuccess = OpenProfileOrHomeProfileHandler(this, result), onFailure = OpenProfileOrHomeErrorHandler(this))
        }
    }, onFailure = { error ->
        if (error is ApiHttpException && error.statusCode == 401) OpenProfileOrHomeSessionExpiredHandler(this, error)(error)
        else OpenProfileOrHomeErrorHandler(this)(error)
    })
}

internal fun MainActivity.signOutFromApp() {
    stopChatPolling()
    stopMemberActivityPolling()
    approvalRefreshRunnable?.let(approvalRefreshHandler::removeCallbacks)
    approvalRefreshRunnable = null
    lastPassedProfile = null
    verificationResendTimer?.cancel()
    api.signOut { showAccountOptions() }
}

internal fun MainActivity.startGoogleSignIn() {
    val options = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
        .requestIdToken(getString(R.string.google_web_client_id))
        .requestEmail()
        .build()
    googleSignIn.launch(GoogleSignIn.getClient(this, options).signInIntent)
}

/** The Google account's ID token signs the member in with the Ralmenix server. */
internal fun MainActivity.onGoogleSignInResult(data: Intent?) {
    try {
        val account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException::class.java)
        api.authenticate("google", mapOf("idToken" to account.idToken), GoogleSignInDone(this), GoogleSignInFailed(this))
    } catch (error: ApiException) {
        GoogleSignInFailed(this)(error)
    }
}
