// Stand-in for a code enumeration keyed by number.
package codes

class Codes private constructor(@JvmField val value: Int) {
    companion object {
        fun forValue(code: Int): Codes = Codes(code)
    }
}
