// Stand-in for Play services' service client and its remote service proxy.
package service

import android.os.IBinder
import binder.BinderProxy

class RemoteService(remote: IBinder, descriptor: String) : BinderProxy(remote, descriptor)

open class ServiceClient(private val proxy: BinderProxy) {
    fun j(): BinderProxy = proxy
}
