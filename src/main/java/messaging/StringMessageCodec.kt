/*
 * Decodes UTF-8 message bytes to a string; decoding consumes the buffer, leaving its position at
 * the limit.
 */
package messaging

import java.nio.ByteBuffer

object StringMessageCodec {
    /** The string from the message's position to its limit; null stays null. */
    @JvmStatic
    fun decode(message: ByteBuffer?): String? = message?.let { Charsets.UTF_8.decode(it).toString() }
}
