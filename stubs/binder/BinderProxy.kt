// Stand-in for Play services' binder proxy base: a remote binder and its interface descriptor.
package binder

import android.os.IBinder

open class BinderProxy(@JvmField val remote: IBinder, @JvmField val descriptor: String)
