/*
 * Runs one of several unrelated jobs chosen by kind, and each job casts owner to the type it
 * needs. The longest job fetches an emoji font and builds its metadata repository, reporting
 * success or failure to a callback under the request's lock. Another sweeps collected web-view
 * instances, sends their identifiers over a dispose channel, and reposts itself every 3000 ms. The
 * remaining kinds refresh a notification, drain an action queue, report an empty window layout,
 * collapse a toolbar's expanded item, forward a call to the engine or parser, or show a toast;
 * kind 10 does nothing.
 */
package app.glue

import android.app.NotificationManager
import android.content.Context
import android.graphics.Typeface
import android.os.Trace
import android.provider.FontsContract
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.core.graphics.TypefaceCompatUtil
import androidx.core.util.Consumer
import androidx.emoji2.text.MetadataListReader
import androidx.window.layout.WindowLayoutInfo
import com.ryanheise.audioservice.AudioService
import engine.EngineHost
import io.flutter.plugins.webviewflutter.DisposeReplyHandler
import io.flutter.plugins.webviewflutter.InstanceManager
import java.io.InputStream
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.Collections
import messaging.BinaryChannelMessenger
import messaging.StandardCodec
import ops.PendingAction
import org.apache.tika.parser.external.ExternalParser
import pigeon.KindedReply
import queue.ActionQueue
import trace.TraceLabels
import typeface.TypefaceCompatHolder

/**
 * Runnable whose work depends on [kind].
 */
class KindedTask(
    @JvmField val owner: Any,
    @JvmField val kind: Int
    ) : Runnable {

    @Suppress("UNCHECKED_CAST")
    override fun run() {
        when (kind) {
            // Returns early when the callback is already null, so no fetch happens. Anything
            // thrown from fetching through repository creation is caught and reported through
            // onFailed, and cleanUp runs after either report.
            0 -> {
                val fontRequest = (owner as FontMetadataLoader)
                synchronized(fontRequest.lock) {
                    if (fontRequest.callback == null) {
                        return
                    }
                }

                var errorObject: Throwable? = null
                try {
                    val result = fontRequest.fetchFont()
                    if (result.resultCode == FontsContract.Columns.RESULT_CODE_FONT_UNAVAILABLE) {
                        synchronized(fontRequest.lock) {}
                    }
                    // Every code other than RESULT_CODE_OK, the unavailable code included, becomes
                    // an exception and so reaches onFailed.
                    if (result.resultCode != FontsContract.Columns.RESULT_CODE_OK) {
                        throw RuntimeException("fetchFonts result is not OK. (" + result.resultCode + ")")
                    }

                    // The trace sections are nested and each end sits in a finally block, so begin
                    // and end calls stay paired even when building the typeface or reading the
                    // metadata throws.
                    val emojiResult = try {
                        Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface")
                        Trace.beginSection(TraceLabels.sectionName("TypefaceCompat.createFromFontInfo"))
                        val typeface = try {
                            TypefaceCompatHolder.impl.createFromFontInfo(fontRequest.context, arrayOf(result), Typeface.NORMAL)
                        } finally {
                            Trace.endSection()
                        }
                        // Memory-maps the font file from the result's URI; both the mapping and
                        // the typeface must exist before the metadata is read.
                        val emojiBytes = TypefaceCompatUtil.mmap(fontRequest.context, null, result.uri)
                        if (emojiBytes == null || typeface == null) {
                            throw RuntimeException("Unable to open file.")
                        }
                        Trace.beginSection("EmojiCompat.MetadataRepo.create")
                        try {
                            RepoChannel(typeface, MetadataListReader.read(emojiBytes))
                        } finally {
                            Trace.endSection()
                        }
                    } finally {
                        Trace.endSection()
                    }
                    // The callback is read again under the lock, since it may have been cleared
                    // while the font was loading.
                    synchronized(fontRequest.lock) {
                        fontRequest.callback?.onLoaded(emojiResult)
                    }
                    fontRequest.cleanUp()
                    return
                } catch (t: Throwable) {
                    errorObject = t
                }
                synchronized(fontRequest.lock) {
                    fontRequest.callback?.onFailed(errorObject)
                }
                fontRequest.cleanUp()
            }
            // Reposts the notification under the fixed id 1124, replacing the one shown, but only
            // once a notification has been created.
            1 -> {
                val audioService = (owner as AudioService)
                if (audioService.notificationCreated) {
                    (audioService.getSystemService(Context.NOTIFICATION_SERVICE)
                            as NotificationManager).notify(
                        1124, audioService.buildNotification()
                    )
                }
            }
            // Runs queued actions from the front while nothing is current. A runnable that sets
            // current stops the loop, and each entry is removed only after it has run.
            2 -> {
                val audioFocusManager = (owner as ActionQueue)
                while (audioFocusManager.pending.isNotEmpty() && audioFocusManager.current == null) {
                    (audioFocusManager.pending[0] as PendingAction).runnable.run()
                    audioFocusManager.pending.removeAt(0)
                }
            }
            // Delivers a layout with no display features.
            3 -> {
                val consumer = (owner as Consumer<WindowLayoutInfo>)
                consumer.accept(WindowLayoutInfo(emptyList()))
            }
            4 -> {
                val filePickerDelegate = (owner as com.mr.flutter.plugin.filepicker.i_2)
                (filePickerDelegate.b as com.mr.flutter.plugin.filepicker.i_2).c()
            }
            // Collapses the expanded action view, if the toolbar has one.
            5 -> {
                val toolbar = (owner as Toolbar)
                toolbar.mExpandedMenuPresenter?.currentExpandedItem?.collapseActionView()
            }
            6 -> {
                val surfaceProducer = (owner as io.flutter.plugin.platform.s_2)
                surfaceProducer.f(false)
            }
            7 -> {
                val manager = (owner as InstanceManager)
                // Until the manager is stopped, the queue is drained and this task reposts itself
                // every 3000 ms.
                if (!manager.stopped) {
                    // For each collected reference still tracked, its identifier is removed from
                    // both instance maps and then sent on the dispose channel.
                    var reference = manager.referenceQueue.poll() as WeakReference<*>?
                    while (reference != null) {
                        // A null identifier means the reference is no longer tracked, and nothing
                        // is sent for it.
                        val identifierToRemove = manager.weakReferencesToIdentifiers.remove(reference) as Long?

                        if (identifierToRemove != null) {
                            manager.weakInstances.remove(identifierToRemove)
                            manager.strongInstances.remove(identifierToRemove)
                            // Builds a fresh channel for each identifier on the finalization
                            // listener's messenger, sends the identifier as a one-element list,
                            // and routes the reply to DisposeReplyHandler.
                            val messenger = (manager.finalizationListener as KindedReply).messenger as BinaryChannelMessenger
                            val channel = RepoChannel(
                                messenger,
                                "dev.flutter.pigeon.webview_flutter_android.JavaObjectFlutterApi.dispose", StandardCodec(),
                                null
                            )
                            channel.send(ArrayList(Collections.singletonList(identifierToRemove)), KindedReply(DisposeReplyHandler(), 14))
                        }

                        reference = manager.referenceQueue.poll() as WeakReference<*>?
                    }

                    // The repost comes after the drain, so the next sweep starts 3000 ms after
                    // this one finishes.
                    manager.handler.postDelayed(
                        KindedTask(
                            manager,
                            7
                        ), 3000L
                    )
                }
            }
            // Asks the engine's native bridge to prefetch the default font manager.
            8 -> (owner as EngineHost).loader.flutterJNI.prefetchDefaultFontManager()
            9 -> {
                val inputStream = (owner as InputStream)
                ExternalParser.a(inputStream)
            }
            10 -> {
                // nothing to do for this kind
            }
            else -> ((owner as SlotHolder).slot as Toast?)?.show()
        }
    }

}
