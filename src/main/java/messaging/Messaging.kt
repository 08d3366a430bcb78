/*
 * Declares the channel messaging contracts: a messenger that sends and registers handlers with or
 * without a reply and a task queue, handler and reply callbacks, stream handlers, method results,
 * and an options type for task queues.
 */
package messaging

import dart.IncomingReply
import support.TaskQueueToken
import java.nio.ByteBuffer

/** Sends binary messages on channels and hands incoming ones to their handlers. */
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

fun interface MessageReply {
    fun reply(reply: ByteBuffer?)
}

interface EventSink

interface StreamHandler {
    fun setHandler(arguments: Any?, callback: EventSink?)

    fun clearHandler()
}

interface MethodResult {
    fun success(result: Any?)

    fun error(code: String, message: String?, details: Any?)
}

class TaskQueueOptions
