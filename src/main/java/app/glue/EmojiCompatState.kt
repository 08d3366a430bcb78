/*
 * Tracks whether the emoji metadata load is still running (0), done (1) or failed (2), and queues
 * runnables to fire once it is done. Callers add runnables under the write lock while the state
 * reads 0. onLoaded sets the state and empties the queue under that same lock, then runs the
 * runnables it took, outside the lock.
 */
package app.glue

import emoji.LoaderCallback
import java.util.concurrent.locks.ReentrantReadWriteLock

/** Emoji load state: 0 loading, 1 loaded, 2 failed; [initCallbacks] (write-locked) run once loaded. */
class EmojiCompatState private constructor() : LoaderCallback {
    @JvmField
    val lock = ReentrantReadWriteLock()
    @JvmField
    val initCallbacks = LinkedHashSet<Runnable>()
    @Volatile
    private var state = 0

    fun loadState() = state

    override fun onLoaded(repo: RepoChannel) {
        lock.writeLock().lock()
        val callbacks = try {
            state = 1
            initCallbacks.toList().also { initCallbacks.clear() }
        } finally {
            lock.writeLock().unlock()
        }
        // Run after unlocking and from a copy, so a callback that edits initCallbacks cannot
        // disturb this loop.
        callbacks.forEach { it.run() }
    }

    override fun onFailed(error: Throwable?) {
        lock.writeLock().lock()
        // Failure neither runs nor clears the queued callbacks.
        state = 2
        lock.writeLock().unlock()
    }

    companion object {
        private val INSTANCE = EmojiCompatState()

        @JvmStatic
        fun instance() = INSTANCE
    }
}
