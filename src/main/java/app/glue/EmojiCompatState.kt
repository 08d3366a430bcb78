package app.glue

import emoji.LoaderCallback
import java.util.concurrent.locks.ReentrantReadWriteLock

/**
 * The emoji load state: 0 loading, 1 loaded, 2 failed. [initCallbacks], changed under the write
 * lock, run once loaded.
 */
class EmojiCompatState private constructor() : LoaderCallback {
    @JvmField
    val lock = ReentrantReadWriteLock()
    @JvmField
    val initCallbacks = LinkedHashSet<Runnable>()
    private var state = 0

    fun loadState(): Int {
        lock.readLock().lock()
        try {
            return state
        } finally {
            lock.readLock().unlock()
        }
    }

    override fun onLoaded(repo: RepoChannel) {
        lock.writeLock().lock()
        val callbacks = try {
            state = 1
            initCallbacks.toList().also { initCallbacks.clear() }
        } finally {
            lock.writeLock().unlock()
        }
        callbacks.forEach { it.run() }
    }

    override fun onFailed(error: Throwable?) {
        lock.writeLock().lock()
        state = 2
        lock.writeLock().unlock()
    }

    companion object {
        private val INSTANCE = EmojiCompatState()

        @JvmStatic
        fun instance() = INSTANCE
    }
}
