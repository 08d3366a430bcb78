package emojiviews

import android.text.method.KeyListener

/**
 * Key listener of an emoji edit text; it delegates to the listener it wraps.
 */
class EmojiKeyListener(@JvmField val listener: KeyListener) : KeyListener by listener
