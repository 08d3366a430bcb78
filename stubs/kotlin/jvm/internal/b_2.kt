// Stand-in for Kotlin's class reference (an obfuscated library class).
package kotlin.jvm.internal

class b_2(@JvmField val jClass: Class<*>) {
    /** The value as this class; ClassCastException when it is not one. */
    fun cast(value: Any?): Any? = jClass.cast(value)
}
