/*
 * When run with kind 3, closes the next showing menu and marks the hovered item's submenu as
 * showing; any other kind does nothing, and a null entry or item skips its step.
 */
package hover

import app.glue.KindedHolder
import menu.CascadingEntry
import menu.MenuItemModel
import menu.MenuModel

/** Runnable by [kind]; kind 3 closes the next showing menu and opens the hovered item's submenu. */
class SubmenuHoverTask(
    @JvmField val holder: KindedHolder,
    @JvmField val nextEntry: CascadingEntry?,
    @JvmField val item: MenuItemModel?,
    @JvmField val menu: MenuModel?,
    @JvmField val kind: Int
) : Runnable {

    override fun run() {
        when (kind) {
            3 -> {
                nextEntry?.menu?.close(false)
                item?.subMenu?.showing = true
            }
        }
    }
}
