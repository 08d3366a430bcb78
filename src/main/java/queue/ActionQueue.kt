/*
 * Holds the ordered actions still to run and a marker that keeps them from running while it is
 * set.
 */
package queue

/** Actions waiting to run in order; while [current] is set, none runs. */
class ActionQueue {
    @JvmField
    val pending = ArrayList<Any>()
    @JvmField
    var current: Any? = null
}
