// Stand-in for the support library's menu model and its callbacks.
package menu

import android.view.MenuItem

open class MenuModel {
    @JvmField
    var closed = false

    open fun rootMenu(): MenuModel = this

    /**
     * Ignores the argument and only sets the flag; the support library's menu close also notifies
     * its presenters.
     */
    fun close(allMenusClosing: Boolean) {
        closed = true
    }
}

class SubMenuModel(@JvmField val parentMenu: MenuModel, @JvmField val item: MenuItem?) : MenuModel() {
    override fun rootMenu(): MenuModel = parentMenu.rootMenu()
}

interface MenuModelCallback {
    fun onItemSelected(menu: MenuModel?, item: MenuItem?): Boolean
    fun onModeChanged(menu: MenuModel?)
}

interface PresenterCallback {
    fun onMenuClosed(menu: MenuModel?, allMenusClosing: Boolean)
    fun onSubMenuOpened(menu: MenuModel?): Boolean
}
