// Stand-in for androidx.profileinstaller: the diagnostics callback and the receiver it reports to.
package androidx.profileinstaller

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import java.io.Serializable

class ProfileInstaller {

    interface DiagnosticsCallback {
        /** A result code with its data. */
        fun e(code: Int, data: Serializable?)

        /** A diagnostic: the profile is compressed. */
        fun h()
    }
}

/** Installs no profile here; setResultCode works only while it is receiving a broadcast. */
open class ProfileInstallReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) = Unit
}
