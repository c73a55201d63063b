package locationdata

import android.os.Parcel
import android.os.Parcelable

// A request for location updates: their priority and interval.
class LocationRequestData(@JvmField val priority: Int, @JvmField val intervalMillis: Long) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(priority)
        dest.writeLong(intervalMillis)
    }

    override fun describeContents() = 0
}
