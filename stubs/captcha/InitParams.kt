// Stand-in for Play services' recaptcha init parameters.
package captcha

import android.os.Parcel
import common.ParcelableData

class InitParams(@JvmField val siteKey: String?) : ParcelableData {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(siteKey)
    }
}
