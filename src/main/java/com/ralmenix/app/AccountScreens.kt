/*
 * The account screens: sign up (with or without the profile questions), email verification, sign
 * in, password reset, Google sign-in, the session check at start and sign out.
 */
package com.ralmenix.app

import android.widget.Button
import android.widget.TextView
import java.time.LocalDate

internal fun MainActivity.isGmailAddress(address: String): Boolean = TODO("issue 3")

internal fun MainActivity.showSignUp(): Unit = TODO("issue 3")

internal fun MainActivity.showSignUpName(emailAddress: String): Unit = TODO("issue 3")

internal fun MainActivity.Companion.updateNameStatus(nameStatus: TextView, continueButton: Button, text: CharSequence?): Unit = TODO("issue 3")

internal fun MainActivity.showSignUpBirthDate(emailAddress: String, firstName: String): Unit = TODO("issue 3")

internal fun MainActivity.showSignUpGender(emailAddress: String, firstName: String, birthDate: LocalDate): Unit = TODO("issue 3")

internal fun MainActivity.showSignUpHeight(emailAddress: String, firstName: String, birthDate: LocalDate, gender: String, education: String): Unit = TODO("issue 3")

internal fun MainActivity.showSignUpRelationshipGoals(emailAddress: String, firstName: String, birthDate: LocalDate, gender: String, education: String, heightFeet: Int, heightInches: Int, interestedIn: String): Unit = TODO("issue 3")

internal fun MainActivity.showSignUpDetails(emailAddress: String, firstName: String, birthDate: LocalDate, gender: String, education: String, heightFeet: Int, heightInches: Int, interestedIn: String, relationshipGoals: List<String>): Unit = TODO("issue 3")

internal fun MainActivity.createEmailAccount(firstName: String, emailAddress: String, birthDate: LocalDate, gender: String, education: String, heightFeet: Int, heightInches: Int, interestedIn: String, relationshipGoals: List<String>, password: String): Unit = TODO("issue 3")

internal fun MainActivity.createEmailAccountWithoutProfileQuestions(firstName: String, emailAddress: String, birthDate: LocalDate, gender: String, interestedIn: String, password: String): Unit = TODO("issue 3")

internal fun MainActivity.showVerificationRequired(email: String): Unit = TODO("issue 3")

internal fun MainActivity.startVerificationResendCountdown(resendButton: Button): Unit = TODO("issue 3")

internal fun MainActivity.showSignIn(): Unit = TODO("issue 3")

internal fun MainActivity.showSignInPassword(email: String): Unit = TODO("issue 3")

internal fun MainActivity.sendPasswordReset(email: String): Unit = TODO("issue 3")

internal fun MainActivity.startGoogleSignIn(): Unit = TODO("issue 3")

internal fun MainActivity.showAuthError(error: Exception): Unit = TODO("issue 3")

internal fun MainActivity.openProfileOrHome(): Unit = TODO("issue 3")

internal fun MainActivity.signOutFromApp(): Unit = TODO("issue 3")
