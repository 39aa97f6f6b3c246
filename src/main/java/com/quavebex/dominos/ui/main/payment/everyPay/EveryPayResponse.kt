/*
 * Carries the card form's outcome between screens as a hand-written Parcelable: a flag and a
 * nullable token.
 */
package com.quavebex.dominos.ui.main.payment.everyPay

import android.os.Parcel
import android.os.Parcelable

/** What EveryPay's card form answers: whether the card was taken, and its token. */
class EveryPayResponse(private val successful: Boolean, private val token: String?) : Parcelable {
    fun isSuccessful() = successful

    fun token() = token

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The flag is written as 1 or 0, with the token after it; createFromParcel reads in the
        // same order, so the two must change together.
        parcel.writeInt(if (successful) 1 else 0)
        parcel.writeString(token)
    }

    /**
     * A companion named CREATOR provides the static field that Android looks up to rebuild the
     * object.
     */
    companion object CREATOR : Parcelable.Creator<EveryPayResponse> {
        override fun createFromParcel(parcel: Parcel) = EveryPayResponse(parcel.readInt() == 1, parcel.readString())

        override fun newArray(size: Int) = arrayOfNulls<EveryPayResponse>(size)
    }
}
