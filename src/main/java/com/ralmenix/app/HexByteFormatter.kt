/*
 * Formats a byte as two lowercase hex digits, so 10 gives 0a.
 */
package com.ralmenix.app

internal object HexByteFormatter : (Byte) -> CharSequence {
    override fun invoke(b: Byte): CharSequence = "%02x".format(b)
}
