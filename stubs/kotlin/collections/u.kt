// Stand-in for two obfuscated library helpers: a not-null check and the emoji metadata reader.
package kotlin.collections

import java.nio.ByteBuffer

object u {
    /** Returns the reference, or throws NullPointerException with the message when it is null. */
    @JvmStatic
    fun <T> c(reference: T?, message: String): T = reference ?: throw NullPointerException(message)

    /** The emoji metadata of a font; this stand-in keeps the font bytes as the metadata. */
    @JvmStatic
    fun r(buffer: ByteBuffer): Any = buffer
}
