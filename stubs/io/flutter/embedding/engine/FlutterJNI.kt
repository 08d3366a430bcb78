// Stand-in for the Flutter engine's JNI bridge. No engine runs here: it keeps what it was sent.
package io.flutter.embedding.engine

import java.nio.ByteBuffer

class FlutterJNI {
    @JvmField
    var fontManagerPrefetched = false
    /** Messages to Dart: channel, bytes, reply id. */
    @JvmField
    val messages = ArrayList<Triple<String, ByteArray?, Int>>()
    /** Responses to Dart's messages by reply id. */
    @JvmField
    val responses = HashMap<Int, ByteArray?>()

    fun prefetchDefaultFontManager() {
        fontManagerPrefetched = true
    }

    /**
     * Skips the engine's main-thread and attached checks and records every message.
     */
    fun dispatchPlatformMessage(channel: String, message: ByteBuffer?, position: Int, replyId: Int) {
        messages.add(Triple(channel, message?.let { bytes(it, position) }, replyId))
    }

    fun invokePlatformMessageResponseCallback(replyId: Int, message: ByteBuffer?, position: Int) {
        responses[replyId] = message?.let { bytes(it, position) }
    }

    private fun bytes(message: ByteBuffer, size: Int) = ByteArray(size).also { message.duplicate().position(0).get(it) }
}
