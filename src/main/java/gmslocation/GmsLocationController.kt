package gmslocation

import android.location.Location

// Keeps the newest location that the location service reported.
class GmsLocationController {
    @JvmField
    var lastLocation: Location? = null

    class LocationUpdateListener(@JvmField val controller: GmsLocationController)

    companion object {
        fun updateLocation(controller: GmsLocationController, location: Location) {
            controller.lastLocation = location
        }
    }
}
