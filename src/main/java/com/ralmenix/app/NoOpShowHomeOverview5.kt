/*
 * Does nothing when invoked; one shared instance serves as an empty action.
 */
package com.ralmenix.app

import kotlin.jvm.internal.Lambda

internal object NoOpShowHomeOverview5 : Lambda<Unit>(0), Function0<Unit> { override fun invoke() {
}
}
