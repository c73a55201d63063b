// Stand-in for Play services' API descriptor, typed by its options.
package com.google.android.gms.common.api

class e_2<O>
