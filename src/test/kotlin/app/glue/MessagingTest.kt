package app.glue

import android.os.Handler
import android.os.Looper
import dart.MessengerImpl
import engine.EngineHost
import io.flutter.embedding.engine.FlutterJNI
import io.flutter.embedding.engine.loader.FlutterLoader
import io.flutter.plugin.platform.s_2
import io.flutter.plugins.webviewflutter.x_2
import messaging.EventSink
import messaging.MethodResult
import messaging.StringMessageCodec
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import pigeon.KindedReply
import support.TaskQueueToken
import java.lang.ref.WeakReference
import java.nio.ByteBuffer
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import com.mr.flutter.plugin.filepicker.c_2
import com.mr.flutter.plugin.filepicker.i_2

@RunWith(GlueTestRunner::class)
class MessagingTest {
    private val jni = FlutterJNI()
    private val impl = MessengerImpl(jni)
    private val messenger = KindedHolder(impl, 15)

    @Test
    fun messengerSendsAndRegistersThroughMessengerImplAndTheEngine() {
        messenger.send("out", ByteBuffer.allocate(2).put(byteArrayOf(1, 2)))
        var answer: ByteBuffer? = null
        messenger.send("out", null) { answer = it }
        assertArrayEquals(byteArrayOf(1, 2), jni.messages[0].second)
        assertEquals(0, jni.messages[0].third)
        val reply = ByteBuffer.allocate(0)
        impl.handlePlatformMessageResponse(jni.messages[1].third, reply)
        assertSame(reply, answer)

        val done = CountDownLatch(1)
        var thread = ""
        messenger.setMessageHandler("in", { _, incoming ->
            thread = Thread.currentThread().name
            incoming!!.reply(ByteBuffer.allocate(1).put(9))
            done.countDown()
        }, messenger.makeBackgroundTaskQueue(null))
        impl.handleMessageFromDart("in", null, 5)
        assertTrue(done.await(5, TimeUnit.SECONDS))
        assertEquals("TaskQueue", thread)
        assertArrayEquals(byteArrayOf(9), jni.responses[5])

        messenger.setMessageHandler("in", null)
        impl.handleMessageFromDart("in", null, 6)
        assertTrue(jni.responses.containsKey(6))
        assertThrows(IllegalArgumentException::class.java) { messenger.setMessageHandler("in", { _, _ -> }, TaskQueueToken()) }
    }

    @Test
    fun onMessageDecodesUtf8() {
        val message = ByteBuffer.wrap("héllo".toByteArray())
        KindedHolder(16).onMessage(message, null)
        assertFalse(message.hasRemaining())
        assertEquals("héllo", StringMessageCodec.decode(ByteBuffer.wrap("héllo".toByteArray())))
        assertNull(StringMessageCodec.decode(null))
    }

    @Test
    fun setHandlerKeepsTheSinkForKind8AndInTheFilePickerOtherwise() {
        val sink = object : EventSink {}
        val own = KindedHolder(null, 8)
        own.setHandler(null, sink)
        assertSame(sink, own.payload)
        own.clearHandler()
        assertNull(own.payload)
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
        holder.error("busy", hashMapOf(1 to 2))
        holder.success("ok")
        assertEquals(listOf("sqlite_error", "busy", hashMapOf(1 to 2), "ok"), calls)
    }

    @Test
    fun webViewTaskDisposesCollectedInstancesAndRepostsUntilStopped() {
        val manager = x_2(Handler(Looper.getMainLooper()), KindedReply(null, 0).apply { messenger = this@MessagingTest.messenger })
        fun collect(id: Long) = WeakReference(Any(), manager.d).also { manager.e[it] = id; manager.b[id] = it; manager.c[id] = id }.enqueue()
        collect(5)
        KindedTask(manager, 7).run()
        assertFalse(5L in manager.b || 5L in manager.c)
        assertEquals("dev.flutter.pigeon.webview_flutter_android.JavaObjectFlutterApi.dispose", jni.messages[0].first)
        assertArrayEquals(byteArrayOf(12, 1, 4, 0, 0, 0, 0, 0, 5, 0, 0, 0, 0, 0, 0, 0), jni.messages[0].second)
        collect(6)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000))
        assertFalse(6L in manager.c)
        manager.i = true
        collect(7)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000))
        assertTrue(7L in manager.c)
    }

    @Test
    fun pluginTasksReachTheEngineAndPlugins() {
        KindedTask(EngineHost(FlutterLoader(jni)), 8).run()
        assertTrue(jni.fontManagerPrefetched)
        val delegate = i_2(null, "pending")
        KindedTask(i_2(delegate, null), 4).run()
        assertNull(delegate.pendingResult)
        val producer = s_2()
        KindedTask(producer, 6).run()
        assertFalse(producer.kept)
    }
}
