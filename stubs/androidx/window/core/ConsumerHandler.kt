// Stand-in for androidx.window's consumer proxy handler (ConsumerAdapter's, which the library hides).
package androidx.window.core

import callbacks.LayoutConsumer
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method
import kotlin.reflect.KClass
import kotlin.reflect.cast

/** Hands each accepted value, cast to [clazz], to the consumer. */
class ConsumerHandler(private val clazz: KClass<*>, private val consumer: LayoutConsumer) : InvocationHandler {

    override fun invoke(proxy: Any, method: Method, args: Array<out Any?>?): Any? {
        return when (method.name) {
            "accept" -> {
                consumer.accept(clazz.cast(args!![0]))
                null
            }
            "equals" -> proxy === args!![0]
            "hashCode" -> consumer.hashCode()
            "toString" -> consumer.toString()
            else -> throw UnsupportedOperationException("Unexpected method call $method")
        }
    }
}
