// Stand-in for Play services' two-argument remote call.
package com.google.android.gms.common.api.internal

interface m<A, B> {
    fun accept(target: A, result: B)
}
