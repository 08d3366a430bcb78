package callbacks

/**
 * Takes each window layout value.
 */
fun interface LayoutConsumer {
    fun accept(info: Any?)
}
