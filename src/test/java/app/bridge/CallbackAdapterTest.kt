/*
 * Checks under Robolectric that CallbackAdapter, built around a wrapped object and often a variant
 * number, passes each of its calls on to that object. Each test builds the object, calls the
 * adapter, then asserts on the object's state, on the lines ShadowLog captured for a tag, or on a
 * task's result. Service lets the binder tests read the parcel the adapter writes and answer
 * through the callback binder carried in it.
 */
package app.bridge

import accessibility.NodeProviderApi26
import activityresult.ResultData
import analytics.EventLoggerImpl
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.ClipData
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Binder
import android.os.Bundle
import android.os.IBinder
import android.os.Parcel
import android.os.ResultReceiver
import android.util.Log
import android.view.ContentInfo
import android.widget.LinearLayout
import androidx.fragment.app.Q_2
import androidx.fragment.app.V_2
import androidx.profileinstaller.ProfileInstallReceiver
import apirequest.ApiRequest
import apiservice.ApiServiceClient
import apiservice.ApiServiceProxy
import apiservice.ServiceApi
import channel.ChannelCall
import com.android.billingclient.api.ProxyBillingActivityV2
import com.google.android.gms.common.api.internal.E_2
import com.google.android.gms.common.api.internal.e0_2
import com.google.android.gms.common.api.internal.m
import com.google.android.gms.common.api.internal.y_2
import com.google.android.gms.location.LocationAvailability
import com.google.android.gms.tasks.TaskCompletionSource
import connection.ConnectionOutcome
import content.ObjectHolder
import geolocation.LocationUpdateCallback
import gmslocation.GmsLocationController
import layout.ItemLayoutManager
import layout.ItemLayoutParams
import locationdata.LocationRequestData
import locationservice.LocationApiClient
import locationservice.LocationApiProxy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows
import org.robolectric.shadows.ShadowLog
import plugin.ActivityResultListener
import registrar.ActivityRegistrar
import reply.ReplyHandler
import sdk.Sdk
import java.util.concurrent.CountDownLatch
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class CallbackAdapterTest {
    private val context = RuntimeEnvironment.getApplication()

    // A remote service: check reads the call and returns the binder that gets the answer "done".
    private class Service(private val check: (Int, Parcel) -> IBinder) : Binder() {
        // A call must begin with the interface token "s" that the proxies below are built with.
        // check then asserts on the rest of the parcel, and the answer, an int 0 followed by
        // "done", goes as FIRST_CALL_TRANSACTION to the binder check returns.
        override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
            data.enforceInterface("s")
            val answer = Parcel.obtain()
            answer.writeInt(0)
            answer.writeValue("done")
            return check(code, data).transact(FIRST_CALL_TRANSACTION, answer, null, 0)
        }
    }

    /**
     * The clip, uri and extras are checked with assertSame, so the built ContentInfo must hold the
     * very objects given to the adapter.
     */
    @Test
    fun contentPayload() {
        val clip = ClipData.newPlainText("l", "t")
        val adapter = CallbackAdapter(clip, 2)
        adapter.setImageUri(Uri.EMPTY)
        adapter.setFlags(1)
        adapter.applyExtras(Bundle.EMPTY)
        val info = adapter.build().holder.value as ContentInfo
        assertSame(clip, info.clip)
        assertEquals(2, info.source)
        assertSame(Uri.EMPTY, info.linkUri)
        assertEquals(1, info.flags)
        assertSame(Bundle.EMPTY, info.extras)
    }

    @Test
    fun fragmentResult() {
        val manager = V_2()
        // This fragment writes the codes it receives into the intent, which shows which entry got
        // the result.
        manager.c.active["f"] = V_2.Fragment { requestCode, resultCode, data ->
            data!!.putExtra("requestCode", requestCode).putExtra("resultCode", resultCode)
        }
        // Entries of F are expected to be used from the end. The first result goes to "f" with
        // request code 7. The second finds "gone", which has no active fragment, and is logged.
        // The third finds F empty and logs that no activity was started.
        manager.F.add(Q_2("gone", 1))
        manager.F.add(Q_2("f", 7))
        val adapter = CallbackAdapter(manager, 14)
        val data = Intent()
        adapter.onActivityResult(ResultData(-1, data))
        assertEquals(7, data.getIntExtra("requestCode", 0))
        assertEquals(-1, data.getIntExtra("resultCode", 0))
        adapter.onActivityResult(ResultData(-1, null))
        adapter.onActivityResult(ResultData(-1, null))
        val logs = ShadowLog.getLogsForTag("FragmentManager")
        assertEquals("Activity result delivered for unknown Fragment gone", logs[0].msg)
        assertEquals("No Activities were started for result for $adapter", logs[1].msg)
    }

    @Test
    fun billingExternalOfferResult() {
        var code = 0
        var extras: Bundle? = null
        val activity = ProxyBillingActivityV2()
        // With a null handler, ResultReceiver calls onReceiveResult on the sending thread, so code
        // and extras are set before the asserts run.
        activity.e = object : ResultReceiver(null) {
            override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
                code = resultCode
                extras = resultData
            }
        }
        val adapter = CallbackAdapter(activity, 0)
        // Code 0 is expected to end with no log line. Code 3 must reach the receiver, finish the
        // activity and log both the result -1 and the billing code.
        adapter.onActivityResult(ResultData(-1, Intent().putExtra("RESPONSE_CODE", 0)))
        assertTrue(ShadowLog.getLogsForTag("ProxyBillingActivityV2").isEmpty())
        adapter.onActivityResult(ResultData(-1, Intent().putExtra("RESPONSE_CODE", 3)))
        assertEquals(3, code)
        assertEquals(3, extras?.getInt("RESPONSE_CODE"))
        assertTrue(activity.isFinishing)
        val log = ShadowLog.getLogsForTag("ProxyBillingActivityV2").single()
        assertEquals("External offer dialog finished with resultCode: -1 and billing's responseCode: 3", log.msg)
    }

    @Test
    fun accessibilityNodeProvider() {
        // Variant 3 with no wrapped object exposes a NodeProviderApi26 that is expected to refuse
        // the action and return null for both lookups.
        val provider = CallbackAdapter(3).target as NodeProviderApi26
        assertFalse(provider.performAction(1, 16, null))
        assertNull(provider.createAccessibilityNodeInfo(1))
        assertNull(provider.findFocus(2))
    }

    @Test
    fun activityBinding() {
        val registrar = ActivityRegistrar(Activity())
        val listener = object : ActivityResultListener {}
        // Listeners are expected to go straight into the registrar's list.
        val binding = CallbackAdapter(registrar, 0)
        binding.addListener(listener)
        assertSame(listener, registrar.resultListeners.single())
        assertSame(registrar.activity, binding.getActivity())
    }

    @Test
    fun apiClientConnect() {
        val client = E_2()
        val waiting = CountDownLatch(1)
        var woken = false
        var seen: Any? = null
        // awaitNanos releases lock a while the waiter waits. z is read only after the wait ends,
        // once the lock is held again.
        val waiter = thread {
            client.a.lock()
            waiting.countDown()
            // awaitNanos returns what is left of the 5-second limit. The value is positive when
            // the condition is signalled in time and at most zero after a timeout.
            woken = client.b.awaitNanos(5_000_000_000) > 0
            seen = client.z
            client.a.unlock()
        }
        // a() is called only once the waiter holds lock a.
        waiting.await()
        CallbackAdapter(client, 0).a()
        // join makes the waiter's writes to woken and seen visible here.
        waiter.join()
        assertTrue(woken)
        assertTrue((seen as y_2).started)
    }

    @Test
    fun apiClientDisconnect() {
        val client = E_2()
        val api = ApiServiceClient(ApiServiceProxy(Binder(), "s"))
        client.f[1] = api
        client.Z.c0 = setOf("scope")
        // After v(), the client stored in f under key 1 is expected to refuse getService, and Z.c0
        // to be emptied.
        CallbackAdapter(client, 0).v()
        assertThrows(IllegalStateException::class.java) { api.getService() }
        assertEquals(emptySet<Any>(), client.Z.c0)
    }

    @Test
    fun notConnectedState() {
        val state = CallbackAdapter(E_2(), 0)
        // Nothing connects the fresh E_2, so b is expected to throw with this message while t()
        // returns true.
        val error = assertThrows(IllegalStateException::class.java) { state.b(null) }
        assertEquals("GoogleApiClient is not connected yet.", error.message)
        assertTrue(state.t())
    }

    @Test
    fun compositeClientCallbacks() {
        val calls = ArrayList<String>()
        val composite = e0_2({ calls += "b$it" }, { calls += "d$it" })
        val callbacks = CallbackAdapter(composite)
        composite.y = ConnectionOutcome.SUCCESS
        callbacks.s(null)
        assertSame(ConnectionOutcome.SUCCESS, composite.outcome)
        val failure = ConnectionOutcome(8)
        callbacks.p(failure)
        assertSame(failure, composite.outcome)
        // m(1) is expected to call the second callback and m(2) the first. By the end, y and z
        // must be null.
        callbacks.m(1)
        callbacks.m(2)
        assertEquals(listOf("d1", "b2"), calls)
        assertNull(composite.z)
        assertNull(composite.y)
    }

    @Test
    fun listenerHolderSlot() {
        // Variant 20 gives a slot. r stores a holder and zza returns it. Storing a second holder
        // must clear b on the first.
        val slot = CallbackAdapter(20)
        val first = m("first")
        slot.r(first)
        assertSame(first, slot.zza())
        slot.r(m("second"))
        assertEquals("second", slot.zza()?.b)
        assertNull(first.b)
    }

    @Test
    fun connectivityChannelHandler() {
        val answers = ArrayList<Any?>()
        val reply = object : ReplyHandler {
            override fun success(result: Any?) { answers += result }

            override fun notImplemented() { answers += "notImplemented" }
        }
        // "check" is expected to answer a list holding "cellular". Any other method, here
        // "listen", answers notImplemented.
        val handler = CallbackAdapter(ObjectHolder(context.getSystemService(ConnectivityManager::class.java)), 0)
        handler.onMethodCall(ChannelCall("check"), reply)
        handler.onMethodCall(ChannelCall("listen"), reply)
        assertEquals(listOf("cellular"), answers[0])
        assertEquals("notImplemented", answers[1])
    }

    @Test
    fun apiServiceCall() {
        val source = TaskCompletionSource<Any?>()
        // Parcel reads must follow the write order. These asserts fix the layout: code 1, the
        // callback binder, an int 1, then the request's "r".
        val service = Service { code, data ->
            assertEquals(1, code)
            val callback = data.readStrongBinder()
            assertEquals(1, data.readInt())
            assertEquals("r", data.readString())
            callback
        }
        // source completes with "done" only if the answer returns through the callback binder the
        // adapter sent.
        CallbackAdapter(ServiceApi(), ApiRequest("r")).accept(ApiServiceClient(ApiServiceProxy(service, "s")), source)
        assertEquals("done", source.task.getResult())
    }

    @Test
    fun locationServiceCall() {
        val source = TaskCompletionSource<Any?>()
        // Location calls are expected to use code 63 with an int 1, the request's 9 and 5, then
        // the binder and a null string. Only completion of the task is checked.
        val service = Service { code, data ->
            assertEquals(63, code)
            assertEquals(1, data.readInt())
            assertEquals(9, data.readInt())
            assertEquals(5L, data.readLong())
            val callback = data.readStrongBinder()
            assertNull(data.readString())
            callback
        }
        CallbackAdapter(LocationRequestData(9, 5), 0).accept(LocationApiClient(LocationApiProxy(service, "s")), source)
        assertTrue(source.task.isComplete())
    }

    @Test
    fun implicitEventLogging() {
        // pending is reached through the class and outlives a test, so it is cleared before
        // counting this test's events.
        Sdk.initialize(context)
        EventLoggerImpl.pending.clear()
        val adapter = CallbackAdapter(context)
        // With no auto-log setting, the first call is expected to be logged as implicit. Once
        // sdk.AutoLogAppEventsEnabled is false, the second call must log nothing.
        adapter.logEventImplicitly("on", null)
        context.applicationInfo.metaData = Bundle()
        context.applicationInfo.metaData.putBoolean("sdk.AutoLogAppEventsEnabled", false)
        adapter.logEventImplicitly("off", null)
        val event = EventLoggerImpl.pending.single()
        assertEquals("on", event.getString("_eventName"))
        assertTrue(event.getBoolean("_implicitlyLogged"))
    }

    @Test
    fun layoutBoundsCallback() {
        val parent = LinearLayout(context)
        val child = LinearLayout(context)
        val params = ItemLayoutParams(0, 0)
        params.setMargins(8, 0, 8, 0)
        params.decorInsets.set(4, 0, 4, 0)
        parent.setPadding(16, 0, 32, 0)
        parent.layout(0, 0, 1080, 9)
        parent.addView(child)
        child.layoutParams = params
        child.layout(20, 0, 100, 9)
        val bounds = CallbackAdapter(ItemLayoutManager(parent), 0)
        // 112 = the child's right edge 100 + its right decor inset 4 + its right margin 8.
        assertEquals(112, bounds.getRightEdge(child))
        // 8 = the child's left edge 20 - its left decor inset 4 - its left margin 8.
        assertEquals(8, bounds.computeLeftOffset(child))
        // 1048 = the parent's width 1080 - its right padding 32.
        assertEquals(1048, bounds.getAvailableSpace())
        // 16 matches the parent's left padding.
        assertEquals(16, bounds.getScrollOffset())
        assertSame(child, bounds.findViewAt(0))
    }

    @Test
    fun profileInstallDiagnostics() {
        val error = Exception()
        val receiver = ProfileInstallReceiver()
        // setting a receiver's result code throws IllegalStateException unless a pending result is
        // present, so the receiver is given one here.
        receiver.pendingResult = BroadcastReceiver.PendingResult(0, null, null, 0, true, false, null, 0, 0)
        val diagnostics = CallbackAdapter(receiver, 0)
        // Code 7 is expected to become the result code and to be logged as an error with the
        // throwable. Code 1 is expected to be logged at debug level.
        diagnostics.logInstallResult(7, error)
        assertEquals(7, receiver.resultCode)
        diagnostics.logInstallResult(1, null)
        diagnostics.logCompressedProfile()
        val logs = ShadowLog.getLogsForTag("ProfileInstaller")
        assertEquals(Log.ERROR, logs[0].type)
        assertEquals("RESULT_IO_EXCEPTION", logs[0].msg)
        assertSame(error, logs[0].throwable)
        assertEquals(Log.DEBUG, logs[1].type)
        assertEquals("RESULT_INSTALL_SUCCESS", logs[1].msg)
        assertEquals("DIAGNOSTIC_PROFILE_IS_COMPRESSED", logs[2].msg)
    }

    @Test
    fun locationAvailability() {
        var error = 0
        val client = LocationUpdateCallback.Client { error = it }
        // With location switched off, the availability update is expected to report error 3 to the
        // client.
        Shadows.shadowOf(context.getSystemService(LocationManager::class.java)).setLocationEnabled(false)
        CallbackAdapter(LocationAvailability(1000), 22).h(LocationUpdateCallback(context, client))
        assertEquals(3, error)
    }

    @Test
    fun locationUpdate() {
        val location = Location("gps")
        val controller = GmsLocationController()
        // The listener is expected to store the location as the controller's last one and log it
        // under "Logging".
        CallbackAdapter(location, 0).h(GmsLocationController.LocationUpdateListener(controller))
        assertSame(location, controller.lastLocation)
        val log = ShadowLog.getLogsForTag("Logging").single()
        assertEquals("GMSLocationController onLocationChanged: $location", log.msg)
    }
}
