// Stand-ins for two obfuscated classes of the web view plugin.
package io.flutter.plugins.webviewflutter

import android.os.Handler
import java.lang.ref.ReferenceQueue
import java.lang.ref.WeakReference
import java.nio.ByteBuffer

/** Instance manager: i stopped, d collected refs, e ref to id, b id to weak ref, c id to instance. */
class x_2(@JvmField val f: Handler, @JvmField var g: Any?) {
    @JvmField
    var i = false
    @JvmField
    val d = ReferenceQueue<Any>()
    @JvmField
    val e = HashMap<Any, Any>()
    @JvmField
    val b = HashMap<Long, WeakReference<Any>>()
    @JvmField
    val c = HashMap<Long, Any>()
}

/** Reply handler of the dispose message: keeps what came back. */
class z_2 {
    @JvmField
    var reply: ByteBuffer? = null

    fun onReply(reply: ByteBuffer?) {
        this.reply = reply
    }
}
