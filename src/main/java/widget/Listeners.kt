/*
 * Declares the state of the action menu presenter and the listener contracts for hovering over
 * menu items and for level changes.
 */
package widget

import menu.MenuCallback
import menu.MenuItemModel
import menu.MenuModel

/** The presenter of an action menu: its root [menu] and the [callback] it forwards to. */
class ActionMenuController(@JvmField var callback: MenuCallback?, @JvmField val menu: MenuModel?)

/** Told when the pointer moves onto a menu item, to switch submenus after a delay. */
interface ItemHoverListener {
    fun postNext(state: MenuModel?, next: MenuItemModel?)

    fun cancelPending(state: MenuModel?, next: MenuItemModel?)
}

interface LevelListener {
    fun onLevelReset(level: Int)

    fun onLevelChanged(level: Int)

    fun onFloat(level: Int, value: Float)
}
