package dart

import io.flutter.embedding.engine.FlutterJNI
import messaging.MessageReply
import java.nio.ByteBuffer

/**
 * Answers a message from Dart, whose reply id is [replyId], through the engine.
 */
class IncomingReply(@JvmField val flutterJNI: FlutterJNI, @JvmField val replyId: Int) : MessageReply {
    override fun reply(reply: ByteBuffer?) {
        flutterJNI.invokePlatformMessageResponseCallback(replyId, reply, reply?.position() ?: 0)
    }
}
