// Stand-in for the audio service plugin's media service.
package com.ryanheise.audioservice

import android.app.Notification
import android.app.Service
import android.content.Intent
import android.os.IBinder

open class AudioService : Service() {
    /** Whether the media notification has been created. */
    @JvmField
    var notificationCreated = false

    fun buildNotification(): Notification {
        return Notification.Builder(this, "audio_service").setSmallIcon(android.R.drawable.ic_media_play).build()
    }

    /**
     * Binds nothing, unlike the plugin's media browser service.
     */
    override fun onBind(intent: Intent?): IBinder? = null
}
