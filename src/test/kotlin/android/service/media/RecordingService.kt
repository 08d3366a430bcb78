/*
 * Gives tests a media browser service whose Result records the last value sent; the service itself
 * returns no root and loads no children.
 */
package android.service.media

import android.media.browse.MediaBrowser
import android.os.Bundle

/** Makes results that keep what is sent: only this package may make a Result. */
class RecordingService : MediaBrowserService() {
    override fun onGetRoot(packageName: String, uid: Int, hints: Bundle?): BrowserRoot? = null

    override fun onLoadChildren(parentId: String, result: Result<List<MediaBrowser.MediaItem>>) = Unit

    inner class RecordingResult : Result<Any?>("test") {
        /**
         * Starts as a marker string so that a sent null can be told apart from nothing being sent.
         */
        var sent: Any? = "nothing"

        override fun onResultSent(result: Any?, flags: Int) {
            sent = result
        }
    }
}
