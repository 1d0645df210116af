// Stand-in for the Play install-referrer client (not rebuilt): serves the details Bundle it was given.
package referrer

import android.os.Bundle
import android.os.RemoteException
import com.android.installreferrer.api.ReferrerDetails

class ReferrerClient(private val details: Bundle) {
    private var closed = false

    fun fetchDetails(): ReferrerDetails {
        if (closed) {
            throw RemoteException("referrer service disconnected")
        }
        return ReferrerDetails(details)
    }

    fun close() {
        closed = true
    }
}
