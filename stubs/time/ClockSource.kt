// Stand-in for a data-transport library's clock.
package time

class ClockSource(@JvmField val kind: Int)
