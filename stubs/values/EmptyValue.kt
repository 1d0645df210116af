// Stand-in for the Kotlin runtime's unit value.
package values

class EmptyValue private constructor() {
    companion object {
        @JvmField
        val INSTANCE = EmptyValue()
    }
}
