// Stand-in for Play services' recaptcha client, its service proxy and callback, and (not rebuilt) the service.
package recaptcha

import android.os.Binder
import android.os.IBinder
import android.os.Parcel
import binder.BinderProxy
import com.google.android.gms.tasks.TaskCompletionSource
import service.ServiceClient

private const val DESCRIPTOR = "com.google.android.gms.recaptchabase.internal.IRecaptchaBaseService"

class RecaptchaService(remote: IBinder) : BinderProxy(remote, DESCRIPTOR) {
    fun call(data: Parcel, code: Int) {
        try {
            remote.transact(code, data, null, 0)
        } finally {
            data.recycle()
        }
    }
}

class RecaptchaClient(remote: IBinder) : ServiceClient(RecaptchaService(remote))

class ResultStub(@JvmField val kind: Int, @JvmField val source: TaskCompletionSource<*>) : Binder() {
    @Suppress("UNCHECKED_CAST")
    override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
        (source as TaskCompletionSource<Any?>).setResult(data.readString())
        return true
    }
}

/** Plain stand-in for the recaptcha service: answers the callback with a handle made from the site key. */
class RecaptchaBinder : Binder() {
    override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
        data.enforceInterface(DESCRIPTOR)
        val callback = data.readStrongBinder()
        val siteKey = if (data.readInt() != 0) data.readString() else null
        val answer = Parcel.obtain()
        try {
            answer.writeString("handle:$siteKey")
            callback.transact(1, answer, null, 0)
        } finally {
            answer.recycle()
        }
        return true
    }
}
