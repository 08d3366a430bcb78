/*
 * Writes values in Flutter's standard message format into a growing byte stream, then copies them
 * into a direct buffer whose position marks the length, as MessengerImpl expects. Only null, Long
 * and nested List values are supported.
 */
package messaging

import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer

/** Flutter's standard format, little-endian, for null (0), Long (4) and List (12); position is size. */
class StandardCodec {

    fun encodeMessage(message: Any?): ByteBuffer? {
        if (message == null) return null
        val stream = ByteArrayOutputStream()
        writeValue(stream, message)
        // After put, the position equals the capacity; a null message gives null, which
        // MessengerImpl sends as size 0.
        return ByteBuffer.allocateDirect(stream.size()).put(stream.toByteArray())
    }

    private fun writeValue(stream: ByteArrayOutputStream, value: Any?) {
        // Any other type, even Int or String, throws IllegalArgumentException.
        when (value) {
            null -> stream.write(0)
            is Long -> {
                stream.write(4)
                // Padding reaches an 8-byte boundary counted from the start of the message; for
                // example, a Long on its own is 4, seven zeros, then 8 value bytes, 16 in all.
                while (stream.size() % 8 != 0) stream.write(0)
                writeBytes(stream, value, 8)
            }
            is List<*> -> {
                stream.write(12)
                // Below 254 one byte, else a marker and 2 or 4 bytes.
                when {
                    value.size < 254 -> stream.write(value.size)
                    // For example, 300 elements give 254, then 44 and 1, which is the size in
                    // little-endian order.
                    value.size <= 0xffff -> writeBytes(stream, 254L + (value.size.toLong() shl 8), 3)
                    else -> writeBytes(stream, 255L + (value.size.toLong() shl 8), 5)
                }
                value.forEach { writeValue(stream, it) }
            }
            else -> throw IllegalArgumentException("Unsupported value: '$value' of type '${value.javaClass}'")
        }
    }

    private fun writeBytes(stream: ByteArrayOutputStream, value: Long, count: Int) {
        // write keeps only the low 8 bits, so shifting by 8 more bits at each step emits the bytes
        // in little-endian order.
        for (i in 0 until count) stream.write((value shr (8 * i)).toInt())
    }
}
