// Stand-in for a data-transport library's clock provider.
package timing

class ClockSupply(@JvmField val kind: Int)
