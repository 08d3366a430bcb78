package app.glue

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.provider.FontRequest
import emoji.LoaderCallback
import java.util.concurrent.ThreadPoolExecutor

/**
 * Runnable by [kind]; kind 0, the only one, loads the emoji metadata from the device's emoji font
 * provider on [executor], reports to [callback] and then shuts the executor down.
 */
class LoadTask(
    @JvmField val holder: KindedHolder,
    @JvmField val callback: LoaderCallback,
    @JvmField val executor: ThreadPoolExecutor,
    @JvmField val kind: Int
) : Runnable, LoaderCallback {

    @Suppress("DEPRECATION")
    override fun run() {
        try {
            val context = holder.payload as Context
            val packageManager = context.packageManager
            // The provider of a system app that handles the emoji font action.
            val provider = packageManager.queryIntentContentProviders(Intent("androidx.content.action.LOAD_EMOJI_FONT"), 0)
                .mapNotNull { it.providerInfo }
                .firstOrNull { (it.applicationInfo?.flags ?: 0) and ApplicationInfo.FLAG_SYSTEM != 0 }
                ?: throw RuntimeException("EmojiCompat font provider not available on this device.")
            val signatures = packageManager.getPackageInfo(provider.packageName, PackageManager.GET_SIGNATURES).signatures
            val request = FontRequest(
                provider.authority, provider.packageName, "emojicompat-emoji-font", listOf(signatures.orEmpty().map { it.toByteArray() })
            )
            FontMetadataLoader(context, request, executor).load(this)
        } catch (t: Throwable) {
            onFailed(t)
        }
    }

    override fun onLoaded(repo: RepoChannel) {
        try {
            callback.onLoaded(repo)
        } finally {
            executor.shutdown()
        }
    }

    override fun onFailed(error: Throwable?) {
        try {
            callback.onFailed(error)
        } finally {
            executor.shutdown()
        }
    }
}
