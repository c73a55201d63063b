package callbacks

import com.google.android.gms.common.api.internal.m

// A slot that holds one listener holder.
interface CallbackTarget {
    fun r(holder: m?)

    fun zza(): m?

    fun zzc()
}
