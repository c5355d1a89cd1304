/*
 * Runs onDiscover when approved is true and onProfile otherwise; approved is fixed at
 * construction.
 */
package com.ralmenix.app

internal class ChooseHomeOverviewAction(private val approved: Boolean, private val onDiscover: () -> Unit, private val onProfile: () -> Unit) : () -> Unit { override fun invoke() { (if (approved) onDiscover else onProfile).invoke() } }
