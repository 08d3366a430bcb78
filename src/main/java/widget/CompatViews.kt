/*
 * Declares plain EditText and TextView subclasses that the emoji helpers are built on.
 */
package widget

import android.content.Context
import android.widget.EditText
import android.widget.TextView

class CompatEditText(context: Context) : EditText(context)

class CompatTextView(context: Context) : TextView(context)
