// Stand-in for a UI toolkit's popup position provider.
package popup

import unit.IntBounds
import unit.LayoutDirection

interface PositionProvider {
    fun calculatePosition(anchorBounds: IntBounds, windowSize: Long, layoutDirection: LayoutDirection?, popupSize: Long): Long
}
