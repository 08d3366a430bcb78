package messaging

import dart.IncomingReply
import support.TaskQueueToken
import java.nio.ByteBuffer

/** Sends binary messages on named channels and delivers the ones that come in to their handlers. */
interface BinaryChannelMessenger {
    fun setMessageHandler(channel: String, handler: MessageHandler?)

    fun send(channel: String, message: ByteBuffer?)

    fun makeBackgroundTaskQueue(options: TaskQueueOptions?): TaskQueueToken

    fun setMessageHandler(channel: String, handler: MessageHandler?, taskQueue: TaskQueueToken?)

    fun send(channel: String, message: ByteBuffer?, reply: MessageReply?)
}

/** Handles a message that came in on a channel; [reply] answers it. */
fun interface MessageHandler {
    fun onMessage(message: ByteBuffer?, reply: IncomingReply?)
}

/** Gets the answer to a sent message. */
fun interface MessageReply {
    fun reply(reply: ByteBuffer?)
}

/** Where an event stream's events go. */
interface EventSink

/** Starts and stops an event stream. */
interface StreamHandler {
    fun setHandler(arguments: Any?, callback: EventSink?)

    fun clearHandler()
}

/** The answer to a method call. */
interface MethodResult {
    fun success(result: Any?)

    fun error(code: String, message: String?, details: Any?)
}

/** Options of a background task queue. */
class TaskQueueOptions
