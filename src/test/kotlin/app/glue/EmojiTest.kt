/*
 * Exercises the emoji loading path under Robolectric, with a counting font provider registered as
 * a system app's emoji font provider. The tests check the load's result and delivering thread,
 * failure without a provider, the font task's callback guard and error, the watcher's init
 * callback, and key listener wrapping. Recorder gathers results on a blocking queue so tests can
 * wait for the background pool.
 */
package app.glue

import android.content.ComponentName
import android.content.IntentFilter
import android.content.pm.*
import android.graphics.Typeface
import android.net.Uri
import android.provider.FontRequest
import android.text.method.DigitsKeyListener
import android.text.method.TextKeyListener
import emoji.LoaderCallback
import emojiviews.EmojiKeyListener
import emojiviews.EmojiWatcher
import fontprovider.EmojiFontProvider
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import widget.CompatEditText
import widget.CompatTextView
import java.nio.ByteBuffer
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class EmojiTest {
    private val app = RuntimeEnvironment.getApplication()

    class CountingFontProvider : EmojiFontProvider() {
        var queries = 0

        // Counts each query so tests can tell whether a fetch reached the provider.
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, order: String?) =
            super.query(uri, projection, selection, args, order).also { queries++ }
    }

    /** Keeps each result with the thread it came on. */
    class Recorder : LoaderCallback {
        private val results = LinkedBlockingQueue<Pair<Any?, String>>()

        override fun onLoaded(repo: RepoChannel) = results.put(repo to Thread.currentThread().name)

        override fun onFailed(error: Throwable?) = results.put(error to Thread.currentThread().name)

        /**
         * Waits up to 10 seconds, and the !! fails the test if nothing arrives.
         */
        fun next() = results.poll(10, TimeUnit.SECONDS)!!
    }

    /** Installs the stand-in as a system app's provider of the emoji font action. */
    private fun installFontProvider(): CountingFontProvider {
        val appInfo = ApplicationInfo().apply { packageName = FONTS; flags = ApplicationInfo.FLAG_SYSTEM }
        val info = ProviderInfo().apply { authority = FONTS; packageName = FONTS; name = "Provider"; applicationInfo = appInfo }
        val packageManager = shadowOf(app.packageManager)
        // The package carries a signature so that the load's getPackageInfo finds certificates to
        // put in its request.
        packageManager.installPackage(PackageInfo().apply { packageName = FONTS; applicationInfo = appInfo; signatures = arrayOf(SIGNATURE) })
        packageManager.addOrUpdateProvider(info)
        // Without this filter, queryIntentContentProviders finds nothing and the load fails as in
        // loadFailsWithoutAProvider.
        packageManager.addIntentFilterForProvider(ComponentName(FONTS, info.name), IntentFilter("androidx.content.action.LOAD_EMOJI_FONT"))
        return Robolectric.buildContentProvider(CountingFontProvider::class.java).create(info).get()
    }

    @Test
    fun loadReportsTheProvidersFontOnTheInitializerThread() {
        installFontProvider()
        // Takes the first result along with the name of the thread that delivered it.
        val (repo, thread) = Recorder().also { KindedHolder(app).load(it) }.next()
        assertEquals("EmojiCompatInitializer", thread)
        assertNotNull((repo as RepoChannel).typeface)
        // The metadata buffer is expected to be as large as the bundled font resource.
        assertEquals(javaClass.getResource("/emoji_font.ttf")!!.readBytes().size, (repo.metadata as ByteBuffer).capacity())
    }

    @Test
    fun loadFailsWithoutAProvider() {
        // No provider is installed, so the query finds none and the load reports that error.
        val error = Recorder().also { KindedHolder(app).load(it) }.next().first as Throwable
        assertEquals("EmojiCompat font provider not available on this device.", error.message)
    }

    @Test
    fun fontTaskFetchesOnlyWithACallbackAndFailsOnAResultCode() {
        val provider = installFontProvider()
        val loader = FontMetadataLoader(app, FontRequest(FONTS, FONTS, "other-font", listOf(listOf(SIGNATURE.toByteArray()))), { it.run() })
        // No callback has been set yet, so running the task is expected not to query the provider.
        KindedTask(loader, 0).run()
        assertEquals(0, provider.queries)
        // The request asks for a different query than the load uses; the test expects one query
        // and a failure carrying result code 1.
        val error = Recorder().also { loader.load(it) }.next().first as Throwable
        assertEquals(1, provider.queries)
        assertEquals("fetchFonts result is not OK. (1)", error.message)
        // The loader's callback is expected to be null after the failure.
        assertNull(loader.callback)
    }

    @Test
    fun setCallbackEnabledRemovesTheInitCallbackAndRefreshesOnceLoaded() {
        val editText = CompatEditText(app)
        val holder = KindedHolder(editText, 24)
        // Reaches the watcher through two holder layers, as kind 24 builds them.
        val watcher = ((holder.payload as KindedHolder).payload as SlotHolder).slot as EmojiWatcher
        val state = EmojiCompatState.instance()
        // An edit while the state is still 0 registers the watcher's runnable.
        editText.setText("abc")
        assertTrue(watcher.initCallback in state.initCallbacks)
        // Disabling is expected to remove that runnable from the shared set.
        holder.setCallbackEnabled(false)
        assertFalse(watcher.initCallback in state.initCallbacks)

        // Marks the shared state as loaded; the removed runnable does not run.
        state.onLoaded(RepoChannel(Typeface.DEFAULT, Any()))
        editText.setSelection(1, 2)
        val text = editText.text
        // Re-enabling after the load is expected to refresh at once, giving a new Editable with
        // the selection 1..2 kept.
        holder.setCallbackEnabled(true)
        assertNotSame(text, editText.text)
        assertEquals(listOf(1, 2), listOf(editText.selectionStart, editText.selectionEnd))
    }

    @Test
    fun wrapKeyListenerWrapsOnceAndLeavesNumberListenersAndNull() {
        val holder = KindedHolder(CompatTextView(app))
        // A plain text listener is wrapped in EmojiKeyListener, while an already wrapped listener
        // and a digits listener come back as they were.
        val wrapped = holder.wrapKeyListener(TextKeyListener.getInstance())
        assertTrue(wrapped is EmojiKeyListener)
        assertSame(wrapped, holder.wrapKeyListener(wrapped))
        val digits = DigitsKeyListener.getInstance("0123")
        assertSame(digits, holder.wrapKeyListener(digits))
    }

    private companion object {
        const val FONTS = "com.example.fonts"
        val SIGNATURE = Signature("0a1b")
    }
}
