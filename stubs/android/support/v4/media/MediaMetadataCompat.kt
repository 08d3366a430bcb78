// Stand-in for androidx.media's MediaMetadataCompat, whose bundle and key table the real library hides.
package android.support.v4.media

import android.os.Bundle

class MediaMetadataCompat(@JvmField val mBundle: Bundle) {

    /**
     * Types only four keys; the library's table lists many more.
     */
    companion object {
        /** Type code of each known key: 0 long, 1 text, 2 bitmap. */
        @JvmField
        val METADATA_KEYS_TYPE: Map<String, Int> = mapOf(
            "android.media.metadata.DURATION" to 0,
            "android.media.metadata.TITLE" to 1,
            "android.media.metadata.ARTIST" to 1,
            "android.media.metadata.ART" to 2
        )
    }
}
