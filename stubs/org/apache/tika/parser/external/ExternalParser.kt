// Stand-in for Apache Tika's external parser: only its stream-draining helper.
package org.apache.tika.parser.external

import java.io.InputStream

object ExternalParser {
    /** Reads the stream to its end, dropping what it reads, and closes it. */
    @JvmStatic
    fun a(stream: InputStream) {
        // Drains on the caller's thread, unlike Tika's background thread.
        stream.use { it.copyTo(java.io.OutputStream.nullOutputStream()) }
    }
}
