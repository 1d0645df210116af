// Stand-in for the support library's nested scroll view: a View that flings with an OverScroller.
package androidx.core.widget

import android.content.Context
import android.view.View
import android.widget.OverScroller

class NestedScrollView(context: Context, private val factor: Float) : View(context) {
    @JvmField
    val d = OverScroller(context)

    fun e(velocityY: Int) {
        d.fling(scrollX, scrollY, 0, velocityY, 0, 0, Int.MIN_VALUE, Int.MAX_VALUE)
    }

    fun getVerticalScrollFactorCompat(): Float = factor
}
