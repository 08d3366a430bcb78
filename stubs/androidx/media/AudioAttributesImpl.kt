// Stand-in for androidx.media's audio attributes wrappers.
package androidx.media

import android.media.AudioAttributes

interface AudioAttributesImpl

/** Keeps the platform attributes it wraps. */
class AudioAttributesImplApi21(@JvmField val mAudioAttributes: AudioAttributes) : AudioAttributesImpl
