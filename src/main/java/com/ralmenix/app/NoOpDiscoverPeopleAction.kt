/*
 * Does nothing when invoked; one shared instance serves as an empty action.
 */
package com.ralmenix.app

internal object NoOpDiscoverPeopleAction : () -> Unit {
    override fun invoke() = Unit
}
