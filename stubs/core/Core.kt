// Stand-in for a UI toolkit's float pair and a JSON-logic library's IsNull / IsNotNull function.
package core

data class FloatPair(@JvmField val first: Float, @JvmField val second: Float)

/** Mode 3 answers whether [param] of the input is null (IsNull), mode 2 whether it is not (IsNotNull). */
class UnaryParamFunction(@JvmField val param: (Any?) -> Any?, @JvmField val mode: Int) : (Any?) -> Any? {
    override fun invoke(input: Any?): Any? = (param(input) == null) == (mode == 3)
}
