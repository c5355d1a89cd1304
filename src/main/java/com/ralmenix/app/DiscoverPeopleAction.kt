package com.ralmenix.app

/**
 * Forwards each call straight to the wrapped discovery-opening callback and adds nothing.
 */
internal class DiscoverPeopleAction(
    private val onOpenDiscovery: () -> Unit
) : () -> Unit {
    override fun invoke() = onOpenDiscovery()
}
