// Stand-in for a UI toolkit's no-argument function type.
package functions

fun interface Producer {
    fun invoke(): Any?
}
