/*
 * Declares the result callback of a database operation and a holder for an action waiting to run.
 */
package ops

import java.io.Serializable

/** The result of a database operation. */
interface OperationResult {
    fun error(message: String?, details: HashMap<*, *>?)

    fun success(result: Serializable?)
}

class PendingAction(@JvmField val runnable: Runnable)
