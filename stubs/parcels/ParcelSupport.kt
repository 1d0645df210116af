// Stand-in for Play services' parcel helper constants.
package parcels

object ParcelSupport {
    const val MARKER = 1
}
