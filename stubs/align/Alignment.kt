// Stand-in for a UI toolkit's popup alignment helper.
package align

object Alignment {
    /** Start of a popup of [size] at [anchor]: forward it starts there, backward it ends there; kept in 0..space-size. */
    fun position(anchor: Int, size: Int, space: Int, forward: Boolean): Int =
        (if (forward) anchor else anchor - size).coerceAtMost(space - size).coerceAtLeast(0)
}
