// Stand-in for appcompat's Toolbar: only the expanded-action-view presenter, which the real one hides.
package androidx.appcompat.widget

import android.view.MenuItem

/**
 * Not a view here, unlike appcompat's Toolbar.
 */
class Toolbar {
    @JvmField
    var mExpandedMenuPresenter: ExpandedActionViewMenuPresenter? = null

    /** Knows the item whose action view is expanded, if any. */
    class ExpandedActionViewMenuPresenter(@JvmField var currentExpandedItem: MenuItem?)
}
