package app.bridge

import activityresult.ResultData
import android.content.*
import android.location.*
import android.net.*
import android.os.*
import android.view.*
import androidx.fragment.app.*
import apiservice.*
import com.google.android.gms.common.api.internal.*
import com.google.android.gms.tasks.*
import locationservice.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*

@RunWith(RobolectricTestRunner::class)
class CallbackAdapterTest {
    private val context = RuntimeEnvironment.getApplication()

    // Answers calls with this code through the binder that read returns.
    private fun service(code: Int, read: Parcel.() -> IBinder) = object : Binder() {
        override fun onTransact(c: Int, data: Parcel, reply: Parcel?, flags: Int) = c == code && data.apply { enforceInterface("s") }
            .read().transact(FIRST_CALL_TRANSACTION, Parcel.obtain().apply { writeInt(0); writeValue("done") }, null, 0)
    }

    @Test
    fun contentPayload() {
        val adapter = CallbackAdapter(ClipData.newPlainText("l", "t"), 2).apply { setImageUri(Uri.EMPTY); setFlags(1); applyExtras(Bundle.EMPTY) }
        val info = adapter.build().holder.value as ContentInfo
        assertEquals(listOf(2, Uri.EMPTY, 1, Bundle.EMPTY), listOf(info.source, info.linkUri, info.flags, info.extras))
    }

    @Test
    fun activityResults() {
        var got = 0
        val manager = V_2().apply { c.active["f"] = V_2.Fragment { requestCode, resultCode, _ -> got = requestCode + resultCode } }
        manager.F.add(Q_2("f", 7))
        CallbackAdapter(manager, 14).onActivityResult(ResultData(2, null))
        val activity = com.android.billingclient.api.ProxyBillingActivityV2()
        activity.e = object : ResultReceiver(null) { override fun onReceiveResult(code: Int, data: Bundle?) { got += code } }
        CallbackAdapter(activity, 0).onActivityResult(ResultData(-1, Intent().putExtra("RESPONSE_CODE", 3)))
        assertEquals(listOf(12, true), listOf(got, activity.isFinishing))
    }

    @Test
    fun nodeProviderBindingAndSlot() {
        val registrar = registrar.ActivityRegistrar(android.app.Activity())
        val binding = CallbackAdapter(registrar, 0).apply { addListener(object : plugin.ActivityResultListener {}) }
        val first = m(1)
        val slot = CallbackAdapter(20).apply { r(first) }.also { it.r(m(2)) }
        assertEquals(listOf(true, 1, registrar.activity, null, 2), listOf(CallbackAdapter(3).target is accessibility.NodeProviderApi26,
            registrar.resultListeners.size, binding.getActivity(), first.b, slot.zza()?.b))
    }

    @Test
    fun apiClientStatesAndCallbacks() {
        val client = E_2()
        val api = ApiServiceClient(ApiServiceProxy(Binder(), "s")).also { client.f[0] = it }
        val state = CallbackAdapter(client, 0).apply { v(); a() }
        assertEquals(listOf(setOf<Any>(), true, true, null, true), listOf(client.Z.c0, state.t(),
            runCatching { state.b(null) }.isFailure, runCatching { api.getService() }.getOrNull(), (client.z as y_2).started))
        val calls = ArrayList<Any?>()
        val composite = e0_2(e0_2.B { calls += it }, e0_2.D { calls += -it }).apply { y = connection.ConnectionOutcome.SUCCESS }
        CallbackAdapter(composite).apply { s(null); calls += composite.outcome; m(1); m(2) }
        assertEquals(listOf(connection.ConnectionOutcome.SUCCESS, -1, 2, false, null), calls + listOf(composite.X, composite.z ?: composite.y))
    }

    @Test
    fun connectivityCheck() {
        val replies = ArrayList<Any?>()
        val reply = object : reply.ReplyHandler {
            override fun success(result: Any?) { replies += result }
            override fun notImplemented() { replies += 0 }
        }
        val adapter = CallbackAdapter(content.ObjectHolder(context.getSystemService(ConnectivityManager::class.java)), 0)
        adapter.onMethodCall(channel.ChannelCall("check"), reply)
        assertEquals(listOf(listOf("cellular")), replies)
    }

    @Test
    fun serviceCalls() {
        val (api, location) = List(2) { TaskCompletionSource<Any?>() }
        CallbackAdapter(ServiceApi(), apirequest.ApiRequest("r")).accept(ApiServiceClient(ApiServiceProxy(service(1) { readStrongBinder() }, "s")), api)
        val remote = service(63) { readInt() + readInt() + readLong(); readStrongBinder() }
        CallbackAdapter(locationdata.LocationRequestData(9, 5), 0).accept(LocationApiClient(LocationApiProxy(remote, "s")), location)
        assertEquals(listOf("done", true), listOf(api.task.getResult(), location.task.isComplete()))
    }

    @Test
    fun implicitEvents() {
        sdk.Sdk.initialize(context)
        val events = analytics.EventLoggerImpl.pending.apply { clear() }
        val adapter = CallbackAdapter(context).apply { logEventImplicitly("on", null) }
        context.applicationInfo.metaData = Bundle().apply { putBoolean("sdk.AutoLogAppEventsEnabled", false) }
        adapter.logEventImplicitly("off", null)
        assertEquals(listOf("on"), events.map { it.getString("_eventName") })
    }

    @Test
    fun layoutBounds() {
        val child = View(context)
        val parent = android.widget.LinearLayout(context).apply { setPadding(16, 0, 32, 0); layout(0, 0, 1080, 9); addView(child) }
        child.layoutParams = layout.ItemLayoutParams(0, 0).apply { setMargins(8, 0, 8, 0); decorInsets.set(4, 0, 4, 0) }
        val bounds = CallbackAdapter(layout.ItemLayoutManager(parent), 0).apply { child.layout(20, 0, 100, 9) }
        assertEquals(listOf(112, 8, 1048, 16, child), listOf(bounds.getRightEdge(child), bounds.computeLeftOffset(child),
            bounds.getAvailableSpace(), bounds.getScrollOffset(), bounds.findViewAt(0)))
    }

    @Test
    fun profileDiagnostics() {
        val receiver = androidx.profileinstaller.ProfileInstallReceiver()
        receiver.pendingResult = BroadcastReceiver.PendingResult(0, null, null, 0, true, false, null, 0, 0)
        CallbackAdapter(receiver, 0).apply { logInstallResult(7, null); logCompressedProfile() }
        assertEquals(listOf("6 RESULT_IO_EXCEPTION", "3 DIAGNOSTIC_PROFILE_IS_COMPRESSED", "7"),
            org.robolectric.shadows.ShadowLog.getLogsForTag("ProfileInstaller").map { "${it.type} ${it.msg}" } + "${receiver.resultCode}")
    }

    @Test
    fun locationNotifications() {
        var code = 0
        Shadows.shadowOf(context.getSystemService(LocationManager::class.java)).setLocationEnabled(false)
        val callback = geolocation.LocationUpdateCallback(context, geolocation.LocationUpdateCallback.Client { code = it })
        CallbackAdapter(com.google.android.gms.location.LocationAvailability(1000), 22).h(callback)
        val controller = gmslocation.GmsLocationController()
        CallbackAdapter(Location("gps"), 0).h(gmslocation.GmsLocationController.LocationUpdateListener(controller))
        assertEquals(listOf(3, "gps"), listOf(code, controller.lastLocation?.provider))
    }
}
