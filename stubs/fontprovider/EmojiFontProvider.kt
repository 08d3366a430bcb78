// Stand-in for the device's emoji font provider (a system app's): it serves resources/emoji_font.ttf,
// a copy of DejaVu Sans Mono Oblique.
package fontprovider

import android.content.ContentProvider
import android.content.ContentValues
import android.net.Uri
import android.database.MatrixCursor
import android.os.ParcelFileDescriptor
import android.provider.FontsContract.Columns
import java.io.File

open class EmojiFontProvider : ContentProvider() {

    override fun onCreate() = true

    /** One font row; its result code is FONT_NOT_FOUND unless the query is the emoji font's. */
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, order: String?) =
        MatrixCursor(arrayOf(Columns._ID, Columns.FILE_ID, Columns.WEIGHT, Columns.ITALIC, Columns.RESULT_CODE)).apply {
            addRow(arrayOf(1, 1, 400, 0, if (args?.firstOrNull() == "emojicompat-emoji-font") Columns.RESULT_CODE_OK else Columns.RESULT_CODE_FONT_NOT_FOUND))
        }

    /** The font file, from the class path. */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(File(javaClass.getResource("/emoji_font.ttf")!!.toURI()), ParcelFileDescriptor.MODE_READ_ONLY)

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
}
