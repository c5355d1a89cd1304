/*
 * Does nothing when invoked; one shared instance serves as an empty action.
 */
package com.ralmenix.app

internal object NoOpFindMorePeopleAction : () -> Unit {
    override fun invoke() = Unit
}
