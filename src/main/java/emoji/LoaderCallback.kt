/*
 * Receives the outcome of an emoji metadata load: a repo on success or an error on failure.
 */
package emoji

import app.glue.RepoChannel

/** Told how an emoji metadata load ended. */
interface LoaderCallback {
    fun onLoaded(repo: RepoChannel)

    fun onFailed(error: Throwable?)
}
