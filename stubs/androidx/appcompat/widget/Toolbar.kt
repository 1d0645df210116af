// Stand-in for the support library's toolbar, its action menu view and menu presenter.
package androidx.appcompat.widget

import compat.MenuContributor
import java.util.concurrent.CopyOnWriteArrayList
import menu.MenuModel
import menu.MenuModelCallback
import menu.PresenterCallback

/** Menu presenter: [c] its own menu, [e] its callback; h() tells whether its overflow menu is showing. */
class l_2(@JvmField val c: MenuModel?, @JvmField val e: PresenterCallback?, @JvmField var overflowShowing: Boolean = false) {
    fun h(): Boolean = overflowShowing
}

class ActionMenuView(@JvmField val R: l_2?)

class MenuHost {
    @JvmField
    val b = CopyOnWriteArrayList<MenuContributor>()
}

class Toolbar(@JvmField val a: ActionMenuView, @JvmField val p0: MenuModelCallback?) {
    @JvmField
    val h0 = MenuHost()
}
