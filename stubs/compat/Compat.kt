// Stand-in for the Android support library's compat interfaces and value types.
package compat

import android.net.Uri
import android.os.Bundle
import android.view.View
import shared.CompositeCallback

interface ContentBuilder {
    fun build(): ContentPayload
    fun setLinkUri(uri: Uri?)
    fun setFlags(flags: Int)
    fun setExtras(bundle: Bundle?)
}

class ContentPayload(@JvmField val callback: CompositeCallback)

interface FlingTarget {
    fun startFling(velocity: Float): Boolean
    fun stopFling()
    fun scrollFactor(): Float
}

interface InsetsListener {
    fun onInsets(view: View?, insets: WindowInsetSet?): WindowInsetSet?
}

interface MenuContributor

/**
 * Unlike WindowInsetsCompat, it holds only a top inset.
 */
data class WindowInsetSet(@JvmField val top: Int)
