// Stand-in for androidx.profileinstaller: the diagnostics callback and the receiver it reports to.
package androidx.profileinstaller

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import java.io.Serializable

class ProfileInstaller {

    /** Told of result codes (e) and of a compressed profile (h). */
    interface DiagnosticsCallback {
        fun e(code: Int, data: Serializable?)

        fun h()
    }
}

/** Installs no profile here; setResultCode works only while it is receiving a broadcast. */
open class ProfileInstallReceiver : BroadcastReceiver() {
    /**
     * Ignores every intent, which the library's receiver would act on.
     */
    override fun onReceive(context: Context, intent: Intent) = Unit
}
