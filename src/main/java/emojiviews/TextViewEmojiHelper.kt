package emojiviews

import widget.CompatTextView

/**
 * Emoji support of a text view.
 */
class TextViewEmojiHelper(@JvmField val textView: CompatTextView)
