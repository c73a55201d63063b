package apirequest

import android.os.Parcel
import android.os.Parcelable

// A request that goes to an API service inside its binder call.
class ApiRequest(@JvmField val payload: String?) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(payload)

    override fun describeContents() = 0
}
