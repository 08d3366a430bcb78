// Stand-ins for two obfuscated classes of the web view plugin.
package io.flutter.plugins.webviewflutter

import android.os.Handler
import java.lang.ref.ReferenceQueue
import java.lang.ref.WeakReference
import java.nio.ByteBuffer

/** The instance manager: g is its finalization listener, f the handler its cleanup runs on. */
class x_2(@JvmField val f: Handler, @JvmField var g: Any?) {
    /** Stopped: no more cleanup. */
    @JvmField
    var i = false
    @JvmField
    val d = ReferenceQueue<Any>()
    /** Weak reference to identifier. */
    @JvmField
    val e = HashMap<Any, Any>()
    /** Identifier to weak reference. */
    @JvmField
    val b = HashMap<Long, WeakReference<Any>>()
    /** Identifier to strong instance. */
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
