// Stand-in for the profile installer's broadcast receiver: it installs nothing; its diagnostics set the
// result code of the broadcast.
package androidx.profileinstaller

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class ProfileInstallReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {}
}
