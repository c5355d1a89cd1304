/*
 * A no-op action that returns Unit and does nothing when invoked.
 */
package com.ralmenix.app

internal object StickerAction : () -> Unit {
            override fun invoke() = Unit
        }
