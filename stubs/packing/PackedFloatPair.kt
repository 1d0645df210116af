// Stand-in for a UI toolkit's float pair packed into a Long.
package packing

class PackedFloatPair(@JvmField val bits: Long)
