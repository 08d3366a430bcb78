/*
 * Models menus as far as hover and presenter logic needs: a showing flag, a parent chain that
 * rootMenu walks to the top, items that may open submenus, and a popup that lists its showing
 * menus.
 */
package menu

import android.os.Handler

/** A menu; it is showing until it is closed. */
open class MenuModel {
    @JvmField
    var showing = true

    /** The menu at the top of this one's tree. */
    open fun rootMenu(): MenuModel = this

    /**
     * Only this menu's flag changes; its submenus and parents keep theirs.
     */
    fun close(allMenus: Boolean) {
        showing = false
    }
}

/** A menu opened from an item of [parentMenu]. */
class SubMenuModel(@JvmField val parentMenu: MenuModel) : MenuModel() {
    /**
     * Recurses up through the parents; for example, a submenu of a submenu of root returns root.
     */
    override fun rootMenu() = parentMenu.rootMenu()
}

/** A menu item; [subMenu] is the menu it opens, if any. */
class MenuItemModel(@JvmField val subMenu: SubMenuModel?)

class CascadingEntry(@JvmField val menu: MenuModel)

/** A popup of cascading menus; [handler] runs its hover tasks. */
class CascadingPopup(@JvmField val handler: Handler) {
    @JvmField
    val showingMenus = ArrayList<Any>()
}

/** Told when a menu's state changes, and asked whether a menu may be removed. */
interface MenuCallback {
    fun onStateChanged(state: MenuModel?, fromUser: Boolean)

    fun canRemove(state: MenuModel?): Boolean
}
