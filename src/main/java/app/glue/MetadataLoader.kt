package app.glue

import emoji.LoaderCallback

/**
 * Loads the emoji metadata and reports it to the callback.
 */
interface MetadataLoader {
    fun load(callback: LoaderCallback)
}
