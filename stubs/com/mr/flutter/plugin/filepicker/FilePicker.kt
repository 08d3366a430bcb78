// Stand-ins for two obfuscated classes of the file picker plugin.
package com.mr.flutter.plugin.filepicker

import messaging.EventSink

/** The plugin's event stream state: the sink that pick progress goes to. */
class c_2 {
    @JvmField
    var n: EventSink? = null
}

/** The plugin's delegate: b is the delegate it hands work to, c() drops the pending method result. */
class i_2(@JvmField var b: Any?, @JvmField var pendingResult: Any?) {
    fun c() {
        pendingResult = null
    }
}
