// Stand-ins for the web view plugin's instance manager and the reply handler of its dispose message.
package io.flutter.plugins.webviewflutter

import android.os.Handler
import java.lang.ref.ReferenceQueue
import java.lang.ref.WeakReference
import java.nio.ByteBuffer

/** Instance manager: the plugin's instances by identifier, and the references the collector queued. */
class InstanceManager(@JvmField val handler: Handler, @JvmField var finalizationListener: Any?) {
    @JvmField
    var stopped = false
    /**
     * Nothing here drains this queue, unlike the plugin's manager, which polls it on its handler.
     */
    @JvmField
    val referenceQueue = ReferenceQueue<Any>()
    @JvmField
    val weakReferencesToIdentifiers = HashMap<Any, Any>()
    @JvmField
    val weakInstances = HashMap<Long, WeakReference<Any>>()
    @JvmField
    val strongInstances = HashMap<Long, Any>()
}

/** Reply handler of the dispose message: keeps what came back. */
class DisposeReplyHandler {
    @JvmField
    var reply: ByteBuffer? = null

    fun onReply(reply: ByteBuffer?) {
        this.reply = reply
    }
}
