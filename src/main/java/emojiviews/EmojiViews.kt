/*
 * Keeps emoji edit texts in step with the shared emoji load state. After each edit, EmojiWatcher
 * checks the state under the write lock and, while loading is still under way, registers one
 * reused refresh runnable that EmojiCompatState runs once loaded. refreshText sets the text again
 * and puts the selection back.
 */
package emojiviews

import android.text.Editable
import android.text.TextWatcher
import android.text.method.KeyListener
import android.widget.EditText
import app.glue.EmojiCompatState
import widget.CompatTextView

/** Text watcher of an emoji edit text: a change while loading registers [initCallback], to refresh once loaded. */
class EmojiWatcher(@JvmField val editText: EditText) : TextWatcher {
    @JvmField
    var enabled = true
    @JvmField
    var initCallback: Runnable? = null

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

    override fun afterTextChanged(s: Editable?) {
        val emojiCompat = EmojiCompatState.instance()
        if (!enabled) return
        // The state is read under the lock, so a load that ends meanwhile can't miss the callback.
        emojiCompat.lock.writeLock().lock()
        if (emojiCompat.loadState() == 0) {
            // The runnable is made once and reused, so repeated edits add it to the set only once;
            // it reads the state when it runs, not when it is added.
            emojiCompat.initCallbacks.add(initCallback ?: Runnable { refreshText(editText, emojiCompat.loadState()) }.also { initCallback = it })
        }
        emojiCompat.lock.writeLock().unlock()
    }

    companion object {
        /** Once loaded (state 1), sets the text again, keeping the selection. */
        @JvmStatic
        fun refreshText(editText: EditText, loadState: Int) {
            if (loadState != 1) return
            val start = editText.selectionStart
            val end = editText.selectionEnd
            // setText resets the cursor, which is why the selection is saved first; the
            // afterTextChanged call this triggers sees state 1 and registers nothing.
            editText.setText(editText.text)
            // A selection of -1 means there is none, so nothing is restored in that case; for
            // example, a selection of 1..2 stays 1..2.
            if (start >= 0) editText.setSelection(start, end)
        }
    }
}

/** Key listener of an emoji edit text; it delegates to the listener it wraps. */
class EmojiKeyListener(@JvmField val listener: KeyListener) : KeyListener by listener

class TextViewEmojiHelper(@JvmField val textView: CompatTextView)
