// Stand-in for the support library's fragment manager and its menu provider.
package androidx.fragment.app

import compat.MenuContributor
import menu.MenuModel

class FragmentManager {
    @JvmField
    val prepared = ArrayList<MenuModel?>()

    fun t(menu: MenuModel?) {
        prepared.add(menu)
    }
}

class b0_2(@JvmField val a: FragmentManager) : MenuContributor
