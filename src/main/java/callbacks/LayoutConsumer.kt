package callbacks

/**
 * Takes each window layout value.
 */
interface LayoutConsumer {
    fun accept(info: Any?)
}
