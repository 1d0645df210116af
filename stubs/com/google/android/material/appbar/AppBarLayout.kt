// Stand-in for Material Components' app bar layout: a plain View holding its last insets.
package com.google.android.material.appbar

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import compat.WindowInsetSet

class AppBarLayout(context: Context) : View(context) {
    @JvmField
    var E: WindowInsetSet? = null

    @JvmField
    var U: Drawable? = null

    fun getTopInset(): Int = E?.top ?: 0
}
