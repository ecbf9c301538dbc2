package binder

import android.os.Parcel
import android.os.Parcelable

object ParcelHelper {
    /** Writes 1 and the value, or 0 for null, so the other side knows whether one follows. */
    @JvmStatic
    fun writeParcelable(parcel: Parcel, value: Parcelable?) {
        if (value == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            value.writeToParcel(parcel, 0)
        }
    }
}
