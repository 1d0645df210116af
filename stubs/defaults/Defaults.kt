// Stand-in for a UI toolkit's float defaults and model types.
package defaults

import core.FloatPair

interface ModelState

interface ModelValue

object FloatPairHolder {
    @JvmField
    val value = FloatPair(0f, 0f)
}

object FloatDefaults {
    @JvmField
    val value = 0f
}

object FloatDefault {
    @JvmField
    val value = 0f
}
