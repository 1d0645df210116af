// Stand-in for an app-events library's expiry helper: the count key and the day format.
package expiration

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import params.ParamKey

class ExpirationHelper {
    companion object {
        @JvmField
        val countKey = ParamKey("count")

        fun formatDate(millis: Long): String = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date(millis))
    }
}
