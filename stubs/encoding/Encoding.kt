// Stand-in for a serialization library's JSON encoder and its output.
package encoding

class EncodingContext(@JvmField val output: StringBuilder)

object JsonEncoder {
    fun encode(context: EncodingContext, value: Any?) {
        context.output.append(value)
    }
}
