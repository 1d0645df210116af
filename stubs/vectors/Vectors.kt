// Stand-in for a UI toolkit's float pair constants.
package vectors

import core.FloatPair

val ZeroFloatPair = FloatPair(0f, 0f)
