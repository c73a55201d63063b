package geolocation

import android.content.Context
import android.location.LocationManager

// Location updates for a client, which gets location problems through its error callback.
class LocationUpdateCallback(@JvmField val context: Context, @JvmField val client: Client) {
    class Client(@JvmField var errorCallback: ErrorCallback?)

    fun interface ErrorCallback {
        fun onError(code: Int)
    }
}

object ServiceChecker {
    fun isLocationEnabled(context: Context) =
        (context.getSystemService(Context.LOCATION_SERVICE) as LocationManager).isLocationEnabled
}
