package app.glue

import java.util.concurrent.ThreadFactory

/**
 * Makes threads that all carry [name].
 */
class NamedThreadFactory(@JvmField val name: String) : ThreadFactory {
    override fun newThread(runnable: Runnable) = Thread(runnable, name)
}
