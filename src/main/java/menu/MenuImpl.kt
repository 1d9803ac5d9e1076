/*
 * Builds MenuImpl on the platform menu builder and lets MenuWrapper pass every Menu call to it by
 * delegation; MenuCallback is told about closed menus and opened submenus.
 */
package menu

import android.content.Context
import android.view.Menu
import com.android.internal.view.menu.MenuBuilder

/**
 * A platform menu.
 */
open class MenuImpl(context: Context) : MenuBuilder(context)

typealias MenuModel = MenuImpl

/**
 * A Menu that passes every call to the wrapped menu.
 */
class MenuWrapper(@JvmField val context: Context, @JvmField val menu: MenuImpl) : Menu by menu

interface MenuCallback {
    fun onMenuClosed(menu: MenuModel, allMenusClosed: Boolean)

    fun onSubMenuOpened(p0: MenuModel): Boolean
}
