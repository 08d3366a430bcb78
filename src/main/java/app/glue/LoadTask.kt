/*
 * Finds the device's emoji font provider, builds a font request for it and starts a
 * FontMetadataLoader with this task as its callback. Whatever the outcome, the result is forwarded
 * to the wrapped callback and then the thread pool is shut down, so the pool serves one load.
 * NamedThreadFactory gives every thread it makes the same name.
 */
package app.glue

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.provider.FontRequest
import emoji.LoaderCallback
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor

/** Runnable by [kind]; kind 0 loads the emoji metadata from the device's font provider, then shuts [executor] down. */
class LoadTask(
    @JvmField val holder: KindedHolder,
    @JvmField val callback: LoaderCallback,
    @JvmField val executor: ThreadPoolExecutor,
    @JvmField val kind: Int
) : Runnable, LoaderCallback {

    @Suppress("DEPRECATION")
    override fun run() {
        // Any throw here, such as finding no system provider or an unknown package, goes to
        // onFailed, so the callback still hears of it and the pool still shuts down.
        try {
            val context = holder.payload as Context
            val packageManager = context.packageManager
            // The provider of a system app that handles the emoji font action.
            val provider = packageManager.queryIntentContentProviders(Intent("androidx.content.action.LOAD_EMOJI_FONT"), 0)
                .mapNotNull { it.providerInfo }
                .firstOrNull { (it.applicationInfo?.flags ?: 0) and ApplicationInfo.FLAG_SYSTEM != 0 }
                ?: throw RuntimeException("EmojiCompat font provider not available on this device.")
            val signatures = packageManager.getPackageInfo(provider.packageName, PackageManager.GET_SIGNATURES).signatures
            // The certificates form one set made of every signer's bytes; a null signatures array
            // gives an empty set.
            val request = FontRequest(
                provider.authority, provider.packageName, "emojicompat-emoji-font", listOf(signatures.orEmpty().map { it.toByteArray() })
            )
            FontMetadataLoader(context, request, executor).load(this)
        } catch (t: Throwable) {
            onFailed(t)
        }
    }

    override fun onLoaded(repo: RepoChannel) = report { callback.onLoaded(repo) }

    override fun onFailed(error: Throwable?) = report { callback.onFailed(error) }

    /**
     * The finally block shuts the pool down even when the callback throws.
     */
    private fun report(call: () -> Unit) {
        try {
            call()
        } finally {
            executor.shutdown()
        }
    }
}

/** Makes threads that all carry [name]. */
class NamedThreadFactory(@JvmField val name: String) : ThreadFactory {
    override fun newThread(runnable: Runnable) = Thread(runnable, name)
}
