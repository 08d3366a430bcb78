// Stand-in for androidx.emoji2's emoji metadata reader, which the library hides.
package androidx.emoji2.text

import java.nio.ByteBuffer

object MetadataListReader {
    /** The emoji metadata of a font; this stand-in keeps the font bytes as the metadata. */
    @JvmStatic
    fun read(buffer: ByteBuffer): Any = buffer
}
