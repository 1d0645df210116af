// Stand-in for a UI toolkit's float defaults and model types.
package defaults

import vectors.ZeroFloatPair

interface ModelState

interface ModelValue

object FloatPairHolder {
    @JvmField
    val value = ZeroFloatPair
}

object FloatDefaults {
    @JvmField
    val value = 0f
}

object FloatDefault {
    @JvmField
    val value = 0f
}
