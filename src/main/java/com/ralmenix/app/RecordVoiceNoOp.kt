/*
 * Shared, stateless Function0<Unit> whose invoke does nothing and returns Unit.
 */
package com.ralmenix.app

internal object RecordVoiceNoOp : Function0<Unit> {
    override fun invoke() = Unit
}
