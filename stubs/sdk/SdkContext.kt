// Stand-in for a social SDK's holder of the application context, set by the app at start.
package sdk

import android.content.Context

object SdkContext {
    @JvmField
    @Volatile
    var context: Context? = null

    fun applicationContext(): Context = checkNotNull(context) { "The SDK has not been initialized" }
}
