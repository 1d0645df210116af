// Stand-in for a coroutine library's main-thread handler and thread context.
package threads

import android.os.Handler
import android.os.Looper

interface ThreadContext

object MainThread {
    @JvmField
    val HANDLER = Handler(Looper.getMainLooper())
}
