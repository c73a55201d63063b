// Stand-in for Play services' location availability; a status d of 1000 or more means unavailable.
package com.google.android.gms.location

class LocationAvailability(@JvmField val d: Int)
