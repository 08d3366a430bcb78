// Stand-in for androidx.media's audio attributes wrappers.
package androidx.media

import android.media.AudioAttributes

interface AudioAttributesImpl

class AudioAttributesImplApi21(@JvmField val mAudioAttributes: AudioAttributes) : AudioAttributesImpl
