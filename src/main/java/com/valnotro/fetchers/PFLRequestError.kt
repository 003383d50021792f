/*
 * Holds an HTTP status code and an error code, and makes the pair Parcelable by writing and
 * reading both as two ints in a fixed order.
 */
package com.valnotro.fetchers

import android.os.Parcel
import android.os.Parcelable

class PFLRequestError() : Parcelable {
    var httpStatusCode: Int     = 0
    var errorCode: Int          = 100

    /**
     * Reads in the same order that writeToParcel writes, status code first and then error code.
     * Changing either side alone would swap the two values.
     */
    constructor(parcel: Parcel) : this() {
        httpStatusCode  = parcel.readInt()
        errorCode       = parcel.readInt()
    }

    override fun writeToParcel(dest: Parcel?, flags: Int) {
        // A null destination writes nothing.
        dest?.writeInt(httpStatusCode)
        dest?.writeInt(errorCode)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR exposes it as the static CREATOR field that Parcelable lookup
     * expects.
     */
    companion object CREATOR : Parcelable.Creator<PFLRequestError> {
        override fun createFromParcel(parcel: Parcel): PFLRequestError {
            return PFLRequestError(parcel)
        }

        override fun newArray(size: Int): Array<PFLRequestError?> {
            return arrayOfNulls(size)
        }
    }
}
