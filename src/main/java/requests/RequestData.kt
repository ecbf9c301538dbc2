/*
 * Parcels a remote call's payload by writing just its string; describeContents reports zero.
 */
package requests

import android.os.Parcel
import android.os.Parcelable

/** What a remote call carries. */
class RequestData(val payload: String) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(payload)
    }
}
