// Stand-in for a UI toolkit's tracing helper, over android.os.Trace.
package tracing

object Trace {
    fun counter(value: Int, name: String) {
        android.os.Trace.setCounter(name, value.toLong())
    }
}
