// Stand-in for a UI toolkit's lazy list state and measure result.
package lazylist

import prefetch.PrefetchHost
import prefetch.PrefetchMetrics
import snapshot.Snapshots

/** A state object: reading [value] is reported to the current snapshot's read observer. */
class ResultState(private val stored: Any?) {
    val value: Any?
        get() {
            Snapshots.current()?.readObserver()?.invoke(this)
            return stored
        }
}

class PrefetchState(@JvmField val host: PrefetchHost?, @JvmField val metrics: PrefetchMetrics)

class ListState(@JvmField val measureResultState: ResultState, @JvmField val prefetchState: PrefetchState, @JvmField val urgent: Boolean)

class MeasureResult(@JvmField val childConstraints: Long)
