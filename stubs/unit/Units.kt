// Stand-in for a UI toolkit's unit types: bounds, packed offsets, layout direction, packed constraints.
package unit

class IntBounds(@JvmField val left: Int, @JvmField val top: Int, @JvmField val right: Int, @JvmField val bottom: Int)

class IntOffset(@JvmField val packed: Long)

enum class LayoutDirection { Ltr, Rtl }

class PackedConstraints(@JvmField val value: Long)
