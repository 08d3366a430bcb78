/*
 * Answers a message reply by kind: kind 14 passes the reply bytes to its owner as a
 * DisposeReplyHandler, and every other kind ignores them.
 */
package pigeon

import io.flutter.plugins.webviewflutter.DisposeReplyHandler
import messaging.MessageReply
import java.nio.ByteBuffer

/** Message reply whose work depends on [kind]; [messenger] is its plugin API's messenger. */
class KindedReply(@JvmField val owner: Any?, @JvmField val kind: Int) : MessageReply {

    @JvmField
    var messenger: Any? = null

    override fun reply(reply: ByteBuffer?) {
        when (kind) {
            // Tells the dispose reply handler what came back.
            14 -> (owner as DisposeReplyHandler).onReply(reply)
        }
    }
}
