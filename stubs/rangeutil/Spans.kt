// Stand-in for the Kotlin runtime's range helper.
package rangeutil

object Spans {
    fun until(from: Int, to: Int): IntRange = from until to
}
