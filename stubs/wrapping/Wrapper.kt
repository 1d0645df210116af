// Stand-in for a wrapper value type.
package wrapping

class Wrapper private constructor(@JvmField val value: Any?) {
    companion object {
        fun of(value: Any?): Wrapper = Wrapper(value)
    }
}
