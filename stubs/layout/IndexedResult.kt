// Stand-in for a UI toolkit's measure result of one item.
package layout

class IndexedResult(@JvmField val index: Int, @JvmField val result: Any?)
