// Stand-in for an obfuscated surface producer of the Flutter platform views.
package io.flutter.plugin.platform

class s_2 {
    @JvmField
    var kept = true

    fun f(keep: Boolean) {
        kept = keep
    }
}
