// Stand-in for a social SDK's crash shield: an object handled once stays flagged.
package safety

import java.util.Collections
import java.util.WeakHashMap

object CrashShield {
    private val crashing = Collections.newSetFromMap(WeakHashMap<Any, Boolean>())

    fun isCrashing(o: Any): Boolean = synchronized(crashing) { o in crashing }

    fun handle(t: Throwable, o: Any) {
        synchronized(crashing) { crashing.add(o) }
    }
}
