/*
 * Routes binary messages between the app and Dart through FlutterJNI. An outgoing send that wants
 * a reply gets an id that keys the waiting reply until handlePlatformMessageResponse delivers it.
 * Incoming messages from handleMessageFromDart go to the handler registered for their channel, run
 * on a background queue if one was given at registration. All state lives in concurrent maps and
 * an atomic counter, so no outer lock is used.
 */
package dart

import app.glue.NamedThreadFactory
import io.flutter.embedding.engine.FlutterJNI
import messaging.MessageHandler
import messaging.MessageReply
import messaging.TaskQueueOptions
import support.TaskQueueToken
import java.nio.ByteBuffer
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

/** The messenger between the app and Dart, through the engine. */
class MessengerImpl(@JvmField val flutterJNI: FlutterJNI) {
    private val handlers = ConcurrentHashMap<String, MessageHandler>()
    private val taskQueues = ConcurrentHashMap<TaskQueueToken, ExecutorService>()
    private val pendingReplies = ConcurrentHashMap<Int, MessageReply>()
    /**
     * Starts at 1 because id 0 means no reply is wanted.
     */
    private val nextReplyId = AtomicInteger(1)

    /** A null handler removes the channel's handler; a queue not made here is refused. */
    fun setMessageHandler(channel: String, handler: MessageHandler?, taskQueue: TaskQueueToken?) {
        if (handler == null) {
            handlers.remove(channel)
            return
        }
        // A token is known only if makeBackgroundTaskQueue made it on this instance; tokens
        // compare by identity.
        val queue = taskQueue?.let { taskQueues[it] ?: throw IllegalArgumentException("Unrecognized TaskQueue") }
        // With a queue, the handler is wrapped so that each message runs on that queue's single
        // thread instead of the caller's.
        handlers[channel] = if (queue == null) handler else MessageHandler { m, r -> queue.execute { handler.onMessage(m, r) } }
    }

    /** The message's position is its size; a reply waits under a new id. */
    fun send(channel: String, message: ByteBuffer?, reply: MessageReply?) {
        val replyId = if (reply == null) 0 else nextReplyId.getAndIncrement().also { pendingReplies[it] = reply }
        // The size sent is the buffer's position, so the sender must leave the position at the end
        // of the written bytes; a null message sends size 0.
        flutterJNI.dispatchPlatformMessage(channel, message, message?.position() ?: 0, replyId)
    }

    /** A queue whose handlers run one at a time on its own thread. */
    fun makeBackgroundTaskQueue(options: TaskQueueOptions?): TaskQueueToken {
        val token = TaskQueueToken()
        // Every queue gets its own thread, and all of these threads are named TaskQueue.
        taskQueues[token] = Executors.newSingleThreadExecutor(NamedThreadFactory("TaskQueue"))
        return token
    }

    /** From the engine: Dart's message goes to its channel's handler, or is answered empty. */
    fun handleMessageFromDart(channel: String, message: ByteBuffer?, replyId: Int) {
        val reply = IncomingReply(flutterJNI, replyId)
        // onMessage returns Unit, so the elvis branch runs only when no handler is registered, and
        // it answers with a null body.
        handlers[channel]?.onMessage(message, reply) ?: reply.reply(null)
    }

    /** From the engine: Dart's response goes to the reply kept under its id. */
    fun handlePlatformMessageResponse(replyId: Int, reply: ByteBuffer?) {
        // remove makes each reply fire at most once; an unknown id does nothing.
        pendingReplies.remove(replyId)?.reply(reply)
    }
}

/** Answers a message from Dart, whose reply id is [replyId], through the engine. */
class IncomingReply(@JvmField val flutterJNI: FlutterJNI, @JvmField val replyId: Int) : MessageReply {
    override fun reply(reply: ByteBuffer?) {
        flutterJNI.invokePlatformMessageResponseCallback(replyId, reply, reply?.position() ?: 0)
    }
}
