/*
 * Wraps a single mutable value; the edit-text constructor makes an emoji watcher, stores it in the
 * slot and attaches it to that edit text.
 */
package app.glue

import emojiviews.EmojiWatcher
import widget.CompatEditText

/** Holds one value in [slot]: a Toast for KindedTask, or the emoji watcher of an edit text. */
class SlotHolder(@JvmField var slot: Any?) {

    /** Puts an EmojiWatcher of the edit text in the slot and adds it to the edit text. */
    constructor(editText: CompatEditText) : this(EmojiWatcher(editText)) {
        editText.addTextChangedListener(slot as EmojiWatcher)
    }
}
