// Stand-in for a UI toolkit's snapshot system: one current snapshot per thread.
package snapshot

class Snapshot(private val observer: ((Any) -> Unit)?) {
    fun readObserver(): ((Any) -> Unit)? = observer
}

object Snapshots {
    private val current = ThreadLocal<Snapshot?>()

    fun current(): Snapshot? = current.get()

    fun makeCurrent(snapshot: Snapshot?): Snapshot? {
        val previous = current.get()
        current.set(snapshot)
        return previous
    }

    fun restoreCurrent(snapshot: Snapshot?, previous: Snapshot?, observer: ((Any) -> Unit)?) {
        current.set(previous)
    }
}
