/*
 * Function object that shows the account options when invoked.
 */
package com.ralmenix.app

internal class ShowAccountOptionsAction(val activity: MainActivity) : () -> Unit {
    override fun invoke() = activity.showAccountOptions()
}
