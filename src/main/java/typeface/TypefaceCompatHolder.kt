/*
 * Builds a typeface from provider fonts. It picks the closest match for the requested style,
 * copies that font's bytes into a temporary cache file, loads the typeface from the file and
 * deletes the file.
 */
package typeface

import android.content.Context
import android.graphics.Typeface
import android.provider.FontsContract
import java.io.File
import kotlin.math.abs

/** Makes typefaces from fetched fonts; [impl] is the one the app uses. */
class TypefaceCompatHolder {

    /** The font closest to the style (400 or 700, italic), read from a temporary copy; null on failure. */
    fun createFromFontInfo(context: Context, fonts: Array<FontsContract.FontInfo>, style: Int): Typeface? {
        val weight = if (style and Typeface.BOLD != 0) 700 else 400
        val italic = style and Typeface.ITALIC != 0
        // The weight gap counts twice and an italic mismatch counts 1. For example, bold italic
        // picks a 700 upright font (score 1) over a 400 italic one (score 600). Ties keep the
        // first font, and an empty array gives null.
        val font = fonts.minByOrNull { abs(it.weight - weight) * 2 + if (it.isItalic == italic) 0 else 1 } ?: return null
        val file = File.createTempFile("font", null, context.cacheDir)
        return try {
            context.contentResolver.openInputStream(font.uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
            Typeface.createFromFile(file)
        } catch (e: Exception) {
            null
        } finally {
            // The file is deleted whether the load worked or not; createFromFile has already read
            // it by then.
            file.delete()
        }
    }

    companion object {
        @JvmField
        val impl = TypefaceCompatHolder()
    }
}
