/*
 * Carries one of two payloads: a typeface with emoji metadata, as a finished load reports it, or a
 * channel name with its messenger, codec and optional task queue for sending. Each public
 * constructor fills one side and leaves the other null.
 */
package app.glue

import android.graphics.Typeface
import messaging.BinaryChannelMessenger
import messaging.MessageReply
import messaging.StandardCodec
import support.TaskQueueToken

/** Either the loaded emoji metadata with its typeface, or the message channel [name] on a messenger. */
class RepoChannel private constructor(
    @JvmField val typeface: Typeface?,
    @JvmField val metadata: Any?,
    @JvmField val messenger: BinaryChannelMessenger?,
    @JvmField val name: String?,
    @JvmField val codec: StandardCodec?,
    @JvmField val taskQueue: TaskQueueToken?
) {
    constructor(typeface: Typeface, metadata: Any) : this(typeface, metadata, null, null, null, null)

    constructor(messenger: BinaryChannelMessenger, name: String, codec: StandardCodec, taskQueue: TaskQueueToken?) :
        this(null, null, messenger, name, codec, taskQueue)

    /** Sends the codec-encoded message on the channel. */
    fun send(message: Any?, reply: MessageReply?) {
        // This works only on the channel form; on the metadata form the !! checks throw
        // NullPointerException.
        messenger!!.send(name!!, codec!!.encodeMessage(message), reply)
    }
}
