/*
 * Declares a single-method callback that receives a layout value of any type.
 */
package callbacks

fun interface LayoutConsumer {
    fun accept(info: Any?)
}
