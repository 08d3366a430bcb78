// Stand-in for the audio service plugin's media service.
package com.ryanheise.audioservice

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.IBinder

open class AudioService : Service() {
    /** Whether the media notification is showing. */
    @JvmField
    var B = false

    /** Builds the media notification. */
    fun g(): Notification {
        val channel = NotificationChannel("audio_service", "Audio", NotificationManager.IMPORTANCE_LOW)
        getSystemService(NotificationManager::class.java)!!.createNotificationChannel(channel)
        return Notification.Builder(this, channel.id)
            .setSmallIcon(android.R.drawable.ic_media_play)
            .setContentTitle("Audio")
            .build()
    }

    override fun onBind(intent: Intent?): IBinder? = null
}
