/*
 * Checks under Robolectric the many roles that KindedHolder and KindedTask take by kind. These
 * cover audio attributes, a not-null delegate, a subscription registry, media metadata and browser
 * messages, and volume. They also cover profile diagnostics, window layout listeners, menu
 * presenters and hover, background tasks, Flutter messaging and codecs, stream handlers, database
 * results, web view cleanup and plugin tasks. The shared fixtures are a FlutterJNI that records
 * messages and responses, a MessengerImpl over it, and a holder of kind 15 around that impl.
 */
package app.glue

import android.app.*
import android.content.*
import android.media.*
import android.media.browse.MediaBrowser.MediaItem
import android.os.*
import android.service.media.RecordingService
import android.support.v4.media.MediaMetadataCompat
import android.view.View
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.core.util.Consumer
import androidx.media.AudioAttributesImplApi21
import androidx.profileinstaller.ProfileInstallReceiver
import androidx.window.layout.WindowLayoutInfo
import com.mr.flutter.plugin.filepicker.*
import com.ryanheise.audioservice.AudioService
import com.yosemiteyss.flutter_volume_controller.AudioStream
import dart.MessengerImpl
import engine.EngineHost
import io.flutter.embedding.engine.FlutterJNI
import io.flutter.embedding.engine.loader.FlutterLoader
import io.flutter.plugin.platform.s_2
import io.flutter.plugins.webviewflutter.InstanceManager
import menu.*
import messaging.*
import ops.PendingAction
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import pigeon.KindedReply
import queue.ActionQueue
import subscriptions.SubscriptionEntry
import support.TaskQueueToken
import widget.ActionMenuController
import java.io.ByteArrayInputStream
import java.lang.ref.WeakReference
import java.nio.ByteBuffer
import java.time.Duration
import java.util.concurrent.*

@RunWith(RobolectricTestRunner::class)
class GlueTest {
    private val app = RuntimeEnvironment.getApplication()
    private val looper = shadowOf(Looper.getMainLooper())
    private val jni = FlutterJNI()
    private val impl = MessengerImpl(jni)
    // Kind 15 makes the holder act as the messenger, passing sends and handler registration
    // through impl to jni.
    private val messenger = KindedHolder(impl, 15)

    @Test
    fun usage16BuildsAttributesWithUsage12() {
        // Usage 16 is expected to come out as usage 12 in the built platform attributes.
        val attributes = KindedHolder(0).setUsageCompat(16).createAudioAttributes() as AudioAttributesImplApi21
        assertEquals(12, attributes.mAudioAttributes.usage)
    }

    @Test
    fun notNullDelegateThrowsUntilSet() {
        val delegate = KindedHolder(null, 3)
        // Reading before any value is set throws IllegalStateException; toString reports the
        // missing value, then the value once payload is set.
        assertThrows(IllegalStateException::class.java) { delegate.getValue(null, ::app) }
        assertEquals("NotNullProperty(value not initialized yet)", delegate.toString())
        delegate.payload = 2f
        assertEquals("NotNullProperty(value=2.0)", delegate.toString())
    }

    @Test
    fun subscriptionRegistryStoresAndRemoves() {
        val registry = KindedHolder.getInstance()
        registry.setSubscription("a", SubscriptionEntry())
        registry.setSubscription("b", SubscriptionEntry())
        // getInstance is expected to return the same registry, so clearing key a through it
        // removes that key from the first reference too.
        KindedHolder.getInstance().setSubscription("a", null)
        // A null entry removes the key rather than storing null.
        assertEquals(setOf("b"), (registry.payload as Map<*, *>).keys)
    }

    @Test
    fun metadataSettersCopyTheBundleAndCheckKeyTypes() {
        val source = Bundle()
        val builder = KindedHolder(MediaMetadataCompat(source))
        val title = "android.media.metadata.TITLE"
        builder.putString(title, "t")
        // The value lands in the holder's own copied Bundle, so the source Bundle stays empty.
        assertEquals("t", (builder.payload as Bundle).getCharSequence(title))
        assertTrue(source.isEmpty)
        // Giving the title key to putLong2 is expected to throw IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) { builder.putLong2(title, 1) }
    }

    @Test
    fun notifyChildrenChangedSendsWhat3Arg2() {
        val messages = ArrayList<Message>()
        // The handler copies each message, because the original is recycled after dispatch.
        val handler = Handler(Looper.getMainLooper()) { messages.add(Message.obtain(it)) }
        KindedHolder(Messenger(handler), 5).notifyChildrenChanged("root", listOf(Bundle()), null, null)
        // Runs the queued message on the main looper.
        looper.idle()
        val data = messages[0].data
        // Expects what 3, arg1 2 and the parent id in the data, with the one-item list under its
        // own key.
        assertEquals(listOf(3, 2, "root"), listOf(messages[0].what, messages[0].arg1, data.getString("data_media_item_id")))
        assertEquals(1, data.getParcelableArrayList<Bundle>("data_media_item_list")!!.size)
    }

    @Test
    fun sendResultSendsAnItemAListOrNull() {
        // Builds a parcel holding one media item with id m.
        fun parcel() = Parcel.obtain().apply { MediaItem(MediaDescription.Builder().setMediaId("m").build(), 0).writeToParcel(this, 0) }
        val results = List(3) { RecordingService().RecordingResult() }
        KindedHolder(results[0], 6).sendResult(parcel())
        KindedHolder(results[1], 6).sendResult(listOf(parcel()))
        KindedHolder(results[2], 6).sendResult("other")
        // A parcel is expected to give an item, a list of parcels a list of items, and anything
        // else null.
        assertEquals(listOf("m", "m", null), listOf((results[0].sent as MediaItem).mediaId, ((results[1].sent as List<*>)[0] as MediaItem).mediaId, results[2].sent))
    }

    @Test
    fun setVolumeSetsTheFractionOfTheMaximum() {
        val audio = app.getSystemService(AudioManager::class.java)!!
        KindedHolder(audio, 9).setVolume(0.5, false, AudioStream.MUSIC)
        // Half the maximum stream volume is expected, compared with the maximum divided by 2 in
        // integer math.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, audio.getStreamVolume(AudioManager.STREAM_MUSIC))
    }

    @Test
    fun diagnosticsLogAndSetTheResultCodeInsideABroadcast() {
        val receiver = object : ProfileInstallReceiver() {
            // The test expects this call, made inside an ordered broadcast, to leave result code 2
            // for the final receiver.
            override fun onReceive(context: Context, intent: Intent) = KindedHolder(this, 11).e(2, null)
        }
        app.registerReceiver(receiver, IntentFilter("install"), Context.RECEIVER_NOT_EXPORTED)
        var code = 0
        app.sendOrderedBroadcast(Intent("install"), null, object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { code = resultCode }
        }, null, 0, null, null)
        looper.idle()
        assertEquals(2, code)
        // The two expected log messages, in order, cover the call made during the broadcast and
        // this one.
        KindedHolder(receiver, 11).h()
        assertEquals(listOf("RESULT_ALREADY_INSTALLED", "DIAGNOSTIC_PROFILE_IS_COMPRESSED"), ShadowLog.getLogsForTag("ProfileInstaller").map { it.msg })
    }

    // Mimics a window layout feature with one listener slot; removal clears the slot only for the
    // same consumer.
    class Feature {
        var listener: java.util.function.Consumer<Any>? = null

        fun addWindowLayoutInfoListener(activity: Activity, consumer: java.util.function.Consumer<Any>) { listener = consumer }

        fun removeWindowLayoutInfoListener(consumer: java.util.function.Consumer<Any>) { if (consumer === listener) listener = null }
    }

    @Test
    fun windowLayoutListenerHandsValuesToTheConsumerUntilDisposed() {
        val feature = Feature()
        var seen: Any? = null
        // The holder is expected to register a listener that forwards each value to the lambda,
        // and to return a disposable subscription.
        val subscription = KindedHolder(javaClass.classLoader, 18)
            .addWindowLayoutListener(feature, String::class, Activity()) { seen = it }
        feature.listener!!.accept("info")
        assertEquals("info", seen)
        // Disposing is expected to unregister that same listener.
        subscription.dispose()
        assertNull(feature.listener)
    }

    @Test
    fun presenterCallbackClosesFromTheRootForASubmenuAndForwards() {
        val root = MenuModel()
        // Two submenu levels, so the root is reached by walking up two parents.
        val sub = SubMenuModel(SubMenuModel(root))
        val callback = object : MenuCallback {
            override fun onStateChanged(state: MenuModel?, fromUser: Boolean) { state!!.close(true) }
            override fun canRemove(state: MenuModel?) = true
        }
        val presenter = KindedHolder(ActionMenuController(callback, root), 13)
        // Both menus are expected to end up closed, although close affects one menu at a time.
        presenter.onStateChanged(sub, true)
        assertFalse(root.showing || sub.showing)
        // canRemove is expected to be false for the root and true for a submenu when a callback is
        // present; with no callback it is false.
        assertEquals(listOf(false, true), listOf(presenter.canRemove(root), presenter.canRemove(sub)))
        assertFalse(KindedHolder(ActionMenuController(null, root), 13).canRemove(sub))
    }

    @Test
    fun hoverSwitchesSubmenus200MsLaterUnlessCancelled() {
        // first is the hovered menu and next is the menu listed after it in showingMenus.
        val (first, next) = List(2) { MenuModel() }
        val popup = CascadingPopup(Handler(Looper.getMainLooper()))
        popup.showingMenus.addAll(listOf(CascadingEntry(first), CascadingEntry(next)))
        val hover = KindedHolder(popup, 14)
        // The submenus start hidden, so a submenu that later shows proves the switch happened.
        val items = List(3) { MenuItemModel(SubMenuModel(first).apply { showing = false }) }
        hover.postNext(first, items[0])
        // Nothing has switched at 199 ms; the switch happens exactly at 200 ms, closing next and
        // showing the first submenu.
        looper.idleFor(Duration.ofMillis(199))
        assertTrue(next.showing)
        looper.idleFor(Duration.ofMillis(1))
        assertTrue(!next.showing && items[0].subMenu!!.showing)
        hover.postNext(first, items[1])
        // The cancel drops the pending switch for items[1], and a post from a menu that is not in
        // showingMenus is expected to do nothing.
        hover.cancelPending(first, null)
        hover.postNext(MenuModel(), items[2])
        looper.idleFor(Duration.ofMillis(200))
        assertFalse(items[1].subMenu!!.showing || items[2].subMenu!!.showing)
    }

    @Test
    fun tasksDoTheirKindsWork() {
        val service = Robolectric.buildService(AudioService::class.java).create().get()
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        // The notification is expected only after notificationCreated is set.
        KindedTask(service, 1).run()
        assertEquals(0, notifications.size())
        service.notificationCreated = true
        KindedTask(service, 1).run()
        assertNotNull(notifications.getNotification(1124))

        val queue = ActionQueue()
        queue.pending.addAll(listOf(PendingAction { }, PendingAction { queue.current = 2 }, PendingAction { }))
        // Actions are expected to run in order until one sets current, so the third action stays
        // pending.
        KindedTask(queue, 2).run()
        assertEquals(1, queue.pending.size)

        var info: WindowLayoutInfo? = null
        // Kind 3 is expected to hand the consumer a layout info with no display features.
        KindedTask(Consumer<WindowLayoutInfo> { info = it }, 3).run()
        assertTrue(info!!.displayFeatures.isEmpty())

        val item = RoboMenuItem(app).apply { actionView = View(app) }
        item.expandActionView()
        // Kind 5 is expected to collapse the toolbar's expanded action view.
        KindedTask(Toolbar().apply { mExpandedMenuPresenter = Toolbar.ExpandedActionViewMenuPresenter(item) }, 5).run()
        assertFalse(item.isActionViewExpanded)

        val stream = ByteArrayInputStream(ByteArray(5000))
        // Kind 9 is expected to read the stream to its end.
        KindedTask(stream, 9).run()
        assertEquals(0, stream.available())

        val toast = Toast.makeText(app, "hi", Toast.LENGTH_SHORT)
        // Neither kind 10 nor kind 11 with an empty slot is expected to show a toast; kind 11 with
        // the toast shows it.
        KindedTask(SlotHolder(toast), 10).run()
        KindedTask(SlotHolder(null), 11).run()
        assertNull(ShadowToast.getLatestToast())
        KindedTask(SlotHolder(toast), 11).run()
        assertSame(toast, ShadowToast.getLatestToast())
    }

    @Test
    fun messengerSendsAndRegistersThroughMessengerImplAndTheEngine() {
        var answer: ByteBuffer? = null
        // A heap buffer has position 2 after put, and that position becomes the size sent.
        messenger.send("out", ByteBuffer.allocate(2).put(byteArrayOf(1, 2)))
        // A reply registers a pending id, which the test reads back from the third field of the
        // recorded message.
        messenger.send("out", null) { answer = it }
        assertArrayEquals(byteArrayOf(1, 2), jni.messages[0].second)
        // Answering that id is expected to reach the reply lambda.
        impl.handlePlatformMessageResponse(jni.messages[1].third, ByteBuffer.allocate(0))
        assertNotNull(answer)

        val done = CountDownLatch(1)
        var thread = ""
        // The handler is registered with a background queue, so it runs on the TaskQueue thread.
        messenger.setMessageHandler("in", { _, reply ->
            thread = Thread.currentThread().name
            reply!!.reply(ByteBuffer.allocate(1).put(9))
            done.countDown()
        }, messenger.makeBackgroundTaskQueue(null))
        // Reply id 5 travels with IncomingReply, so the response is recorded under 5.
        impl.handleMessageFromDart("in", null, 5)
        assertTrue(done.await(5, TimeUnit.SECONDS))
        assertEquals("TaskQueue", thread)
        assertArrayEquals(byteArrayOf(9), jni.responses[5])
        // A token that impl did not make is refused.
        assertThrows(IllegalArgumentException::class.java) { messenger.setMessageHandler("in", { _, _ -> }, TaskQueueToken()) }
    }

    @Test
    fun onMessageDecodesUtf8() {
        val message = ByteBuffer.wrap("héllo".toByteArray())
        // Kind 16 is expected to decode the message and so consume it; rewind lets the test decode
        // it again.
        KindedHolder(16).onMessage(message, null)
        assertFalse(message.hasRemaining())
        assertEquals("héllo", StringMessageCodec.decode(message.rewind()))
    }

    @Test
    fun setHandlerKeepsTheSinkForKind8AndInTheFilePickerOtherwise() {
        val sink = object : EventSink {}
        val own = KindedHolder(null, 8)
        // Kind 8 keeps the sink in its own payload; kind 10 puts it into the wrapped object's
        // field, and clearHandler empties that field.
        own.setHandler(null, sink)
        assertSame(sink, own.payload)
        val picker = c_2()
        KindedHolder(picker, 10).setHandler(null, sink)
        assertSame(sink, picker.n)
        KindedHolder(picker, 10).clearHandler()
        assertNull(picker.n)
    }

    @Test
    fun operationResultsReachTheMethodResult() {
        val calls = ArrayList<Any?>()
        val holder = KindedHolder(object : MethodResult {
            override fun success(result: Any?) { calls.add(result) }
            override fun error(code: String, message: String?, details: Any?) { calls.addAll(listOf(code, message, details)) }
        }, 12)
        // An error is expected to reach the method result with code sqlite_error followed by the
        // message and details; success passes its value through.
        holder.error("busy", hashMapOf(1 to 2))
        holder.success("ok")
        assertEquals(listOf("sqlite_error", "busy", hashMapOf(1 to 2), "ok"), calls)
    }

    @Test
    fun webViewTaskDisposesCollectedInstancesAndRepostsUntilStopped() {
        // The reply of kind 0 carries the messenger holder, so dispose messages go through impl to
        // jni.
        val manager = InstanceManager(Handler(Looper.getMainLooper()), KindedReply(null, 0).apply { messenger = this@GlueTest.messenger })
        // Marks an object as collected: it maps the object's id and reference both ways, keeps a
        // strong entry, then enqueues the reference as the garbage collector would.
        fun collect(id: Long) = WeakReference(Any(), manager.referenceQueue).also { manager.weakReferencesToIdentifiers[it] = id; manager.weakInstances[id] = it; manager.strongInstances[id] = id }.enqueue()
        collect(5)
        // Kind 7 is expected to drop collected ids and send a dispose message for each one.
        KindedTask(manager, 7).run()
        assertFalse(5L in manager.weakInstances || 5L in manager.strongInstances)
        assertEquals("dev.flutter.pigeon.webview_flutter_android.JavaObjectFlutterApi.dispose", jni.messages[0].first)
        // The channel name and the payload are checked byte for byte as StandardCodec encodes
        // them.
        assertArrayEquals(byteArrayOf(12, 1, 4, 0, 0, 0, 0, 0, 5, 0, 0, 0, 0, 0, 0, 0), jni.messages[0].second)
        collect(6)
        // The task is expected to run again by itself after a delay and clean up id 6.
        looper.idleFor(Duration.ofMillis(3000))
        assertFalse(6L in manager.strongInstances)
        // Once stopped, no further run happens, so id 7 keeps its strong entry.
        manager.stopped = true
        collect(7)
        looper.idleFor(Duration.ofMillis(3000))
        assertTrue(7L in manager.strongInstances)
    }

    @Test
    fun pluginTasksReachTheEngineAndPlugins() {
        // Kind 8 is expected to make the engine prefetch the default font manager.
        KindedTask(EngineHost(FlutterLoader(jni)), 8).run()
        assertTrue(jni.fontManagerPrefetched)
        val delegate = i_2(null, "pending")
        // Kind 4 is expected to clear the inner object's pending result.
        KindedTask(i_2(delegate, null), 4).run()
        assertNull(delegate.pendingResult)
        val producer = s_2()
        // Kind 6 is expected to leave the producer's kept flag false.
        KindedTask(producer, 6).run()
        assertFalse(producer.kept)
    }
}
