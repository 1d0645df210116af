// Stand-in for a UI toolkit's prefetch scheduler: requests, handles and executors.
package prefetch

import android.os.Handler
import java.util.PriorityQueue
import layout.IndexedResult
import unit.PackedConstraints

interface PrefetchHandle

class NoOpHandle private constructor() : PrefetchHandle {
    companion object {
        @JvmField
        val INSTANCE = NoOpHandle()
    }
}

fun interface PrefetchExecutor {
    fun execute(request: Runnable)
}

class PrefetchHost(@JvmField val executor: Any)

class PrefetchMetrics {
    @JvmField
    val indices = ArrayList<Int>()
}

class PrefetchRequest(
    @JvmField val host: PrefetchHost,
    @JvmField val index: Int,
    @JvmField val metrics: PrefetchMetrics,
    @JvmField val measure: IndexedResult,
) : Runnable, PrefetchHandle {
    @JvmField
    var constraints: PackedConstraints? = null

    /**
     * Only records the index, unlike the toolkit's request, which composes and measures the item.
     */
    override fun run() {
        metrics.indices.add(index)
    }
}

class QueuedRequest(@JvmField val priority: Int, @JvmField val request: Runnable)

class HandlerExecutor(@JvmField val handler: Handler) : PrefetchExecutor, Runnable {
    @JvmField
    val queue = PriorityQueue<QueuedRequest>(compareByDescending { it.priority })

    @JvmField
    var posted = false

    override fun execute(request: Runnable) {
        queue.add(QueuedRequest(0, request))
        if (!posted) {
            posted = true
            handler.post(this)
        }
    }

    /**
     * Runs every queued request in one pass, while the toolkit's scheduler stops at the frame
     * deadline.
     */
    override fun run() {
        posted = false
        while (true) {
            (queue.poll() ?: return).request.run()
        }
    }
}
