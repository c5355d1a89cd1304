/*
 * Runs onDiscover when approved is true and onProfile otherwise; approved is fixed at
 * construction.
 */
package com.ralmenix.app

import kotlin.jvm.internal.Lambda

internal class ChooseHomeOverviewAction(private val approved: Boolean, private val onDiscover: () -> (Unit), private val onProfile: () -> (Unit)) : Lambda<Unit>(0), Function0<Unit> { override fun invoke() { (if (approved) onDiscover else onProfile).invoke() } }
