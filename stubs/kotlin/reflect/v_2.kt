// Stand-in for an obfuscated library helper that maps a font file into memory.
package kotlin.reflect

import android.content.Context
import android.net.Uri
import java.io.FileInputStream
import java.io.IOException
import java.nio.MappedByteBuffer
import java.nio.channels.FileChannel

object v_2 {
    /** The uri's file mapped read-only, or null when it can't be opened. */
    @JvmStatic
    fun o(context: Context, uri: Uri): MappedByteBuffer? {
        return try {
            context.contentResolver.openFileDescriptor(uri, "r")?.use {
                FileInputStream(it.fileDescriptor).channel.use { it.map(FileChannel.MapMode.READ_ONLY, 0, it.size()) }
            }
        } catch (e: IOException) {
            null
        }
    }
}
