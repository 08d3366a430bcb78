// Stand-in for the volume controller plugin's stream enum.
package com.yosemiteyss.flutter_volume_controller

import android.media.AudioManager

/** The Android stream types the plugin controls. */
enum class AudioStream(@JvmField val streamType: Int) {
    VOICE_CALL(AudioManager.STREAM_VOICE_CALL),
    SYSTEM(AudioManager.STREAM_SYSTEM),
    RING(AudioManager.STREAM_RING),
    MUSIC(AudioManager.STREAM_MUSIC),
    ALARM(AudioManager.STREAM_ALARM),
    NOTIFICATION(AudioManager.STREAM_NOTIFICATION)
}
