// Stand-in for androidx.window's consumer subscription (ConsumerAdapter's, whose implementation the library hides).
package androidx.window.core

import java.lang.reflect.Method

/** Unregisters the listener from the feature through the remove method. */
class Subscription(private val unregister: Method, private val feature: Any, private val listener: Any) {
    fun dispose() {
        unregister.invoke(feature, listener)
    }
}
