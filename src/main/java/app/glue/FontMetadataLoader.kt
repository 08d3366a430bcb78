/*
 * Holds what a font-based emoji metadata load needs and hands the work to an executor. load stores
 * the callback under lock, then queues a KindedTask of kind 0 for this loader. fetchFont asks the
 * font provider for the requested font and keeps only the first one returned. cleanUp clears the
 * callback under the same lock.
 */
package app.glue

import android.content.Context
import android.provider.FontRequest
import android.provider.FontsContract
import emoji.LoaderCallback
import java.util.concurrent.Executor

/** Loads the emoji metadata from the requested font: KindedTask kind 0, run on [executor]. */
class FontMetadataLoader(@JvmField val context: Context, private val request: FontRequest, private val executor: Executor) :
    MetadataLoader {
    @JvmField
    val lock = Any()
    @JvmField
    var callback: LoaderCallback? = null

    override fun load(callback: LoaderCallback) {
        // The callback is stored before execute, so the queued task can read it.
        synchronized(lock) { this.callback = callback }
        executor.execute(KindedTask(this, 0))
    }

    /** The provider's first font; a failed fetch or no font throws. */
    fun fetchFont(): FontsContract.FontInfo {
        val result = FontsContract.fetchFonts(context, null, request)
        if (result.statusCode != FontsContract.FontFamilyResult.STATUS_OK) throw RuntimeException("fetchFonts failed (" + result.statusCode + ")")
        return result.fonts.firstOrNull() ?: throw RuntimeException("fetchFonts failed (empty result)")
    }

    fun cleanUp() {
        synchronized(lock) { callback = null }
    }
}

interface MetadataLoader {
    fun load(callback: LoaderCallback)
}
