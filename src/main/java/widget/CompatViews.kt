package widget

import android.content.Context
import android.widget.EditText
import android.widget.TextView

/** Edit text of the app's emoji support. */
class CompatEditText(context: Context) : EditText(context)

/** Text view of the app's emoji support. */
class CompatTextView(context: Context) : TextView(context)
