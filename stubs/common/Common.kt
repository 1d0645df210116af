// Stand-in for Play services' common helpers: argument checks and parcel writing.
package common

import android.os.Parcel

object Preconditions {
    fun checkNotEmpty(value: String?): String {
        require(!value.isNullOrEmpty()) { "Given String is empty or null" }
        return value
    }
}

interface ParcelableData {
    fun writeToParcel(parcel: Parcel, flags: Int)
}
