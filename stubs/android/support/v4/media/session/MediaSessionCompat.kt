// Stand-in for androidx.media's MediaSessionCompat: only the bundle class-loader helper.
package android.support.v4.media.session

import android.os.Bundle

object MediaSessionCompat {
    /** Lets the bundle read the media classes' parcelables. */
    @JvmStatic
    fun ensureClassLoader(bundle: Bundle?) {
        bundle?.classLoader = MediaSessionCompat::class.java.classLoader
    }
}
