// Stand-in for shared support-library helpers: item sources, a built-content holder, a captured action.
package shared

import android.view.ContentInfo
import signal.Signal

interface SourceItem

interface ItemSource {
    fun get(index: Int): SourceItem
}

class CompositeCallback(@JvmField val info: ContentInfo)

class CapturedAction(@JvmField val kind: Int, @JvmField val target: Any?, @JvmField val value: Any?) : Runnable {
    override fun run() {
        (value as Signal).release()
    }
}
