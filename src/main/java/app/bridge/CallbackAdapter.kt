/*
 * Adapts one object to many callback interfaces. Each instance holds a target object and an
 * integer kind, and most overrides cast target to the type their role expects. Where two roles
 * share one method (onActivityResult, accept and h), kind picks the branch, so an instance must be
 * built with the kind that matches the interface it will be called through. A wrong pairing shows
 * up as a ClassCastException at the first call, not at construction. The methods a, m, s and p do
 * their work under a lock taken from the client, and r and zza share the instance monitor.
 */
package app.bridge

import android.app.Activity
import android.content.ClipData
import android.content.Context
import android.location.Location
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.ContentInfo
import android.view.View

import androidx.profileinstaller.ProfileInstallReceiver

import com.android.billingclient.api.ProxyBillingActivityV2
import com.google.android.gms.location.LocationAvailability
import com.google.android.gms.tasks.TaskCompletionSource

import accessibility.NodeInfo
import accessibility.NodeProviderApi16
import accessibility.NodeProviderApi26
import activityresult.ResultCallback
import activityresult.ResultData
import analytics.EventLoggerImpl
import apicalls.ApiCall
import apirequest.ApiRequest
import apiservice.ApiServiceClient
import apiservice.ParcelUtil
import apiservice.ServiceApi
import apiservice.TaskResultCallback
import callbacks.CallbackTarget
import channel.CallHandler
import channel.CallResult
import channel.ChannelCall
import compat.ContentInfoHelper
import connection.ConnectionOutcome
import content.ContentBuilder
import content.ContentPayload
import content.ExtrasHelper
import content.ObjectHolder
import geolocation.LocationUpdateCallback
import geolocation.ServiceChecker
import gmslocation.GmsLocationController
import layout.BoundsCallback
import layout.ItemLayoutManager
import layout.ItemLayoutParams
import locationdata.LocationRequestData
import locationservice.LocationApiClient
import locationservice.LocationApiProxy
import locationservice.ServiceCallback
import locationservice.TaskResultBinder
import logging.Logging
import plugin.ActivityBinding
import plugin.ActivityResultListener
import profile.DiagnosticsListener
import registrar.ActivityRegistrar
import reply.ReplyHandler
import sdk.SdkSettings

import java.io.Serializable
import java.lang.reflect.Field
import java.util.Collections
import java.util.Objects
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

// One adapter serving many callback roles; kind selects the behaviour where roles share a method.
class CallbackAdapter(
    @JvmField var target: Any?,
    @JvmField var kind: Int
) : ContentBuilder, com.google.android.gms.common.api.internal.o_2, CallbackTarget, ActivityBinding, CallHandler,
    ResultCallback, DiagnosticsListener, ServiceCallback, com.google.android.gms.common.api.internal.l,
    com.google.android.gms.common.api.internal.C_2, com.google.android.gms.common.api.internal.L, BoundsCallback {

    /**
     * Builds the target from kind alone: 15 gives an empty AtomicReference, 20 leaves it null, 27
     * an empty CopyOnWriteArrayList, 29 an AtomicBoolean set to false. Any other value gets a node
     * provider that holds this adapter.
     */
    constructor(kind: Int) : this(null as Any?, kind) {
        target = when (kind) {
            15 -> AtomicReference<Any?>(null)
            20 -> null
            27 -> CopyOnWriteArrayList<Any?>()
            29 -> AtomicBoolean(false)
            else -> {
                // The provider is chosen by runtime SDK level. On API 26 and later
                // NodeProviderApi26 is used, and below that NodeProviderApi16. Both receive this,
                // so the provider and the adapter refer to each other.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) NodeProviderApi26(
                    this
                )
                else NodeProviderApi16(this)
            }
        }
    }

    /**
     * Stores the reflected Field with kind 0 and makes it accessible immediately, so later
     * reflective reads and writes through it do not fail the access check.
     */
    constructor(field: Field) : this(field, 0) {
        field.isAccessible = true
    }

    /**
     * Kind 4 marks a content builder. The target becomes the ContentInfo.Builder made from the
     * clip and source, which setImageUri, setFlags, applyExtras and build then cast back.
     */
    constructor(clipData: ClipData, source: Int) : this(
        ContentInfoHelper.newBuilder(clipData, source),
        4
    )

    override fun setImageUri(image: Uri?) {
        ContentInfoHelper.setLinkUri(target as ContentInfo.Builder, image)
    }

    override fun setFlags(flags: Int) {
        ContentInfoHelper.setFlags(target as ContentInfo.Builder, flags)
    }

    override fun applyExtras(extras: Bundle?) {
        ExtrasHelper.setExtras(target as ContentInfo.Builder, extras)
    }

    /**
     * The finished ContentInfo is wrapped twice, first in an ObjectHolder and then in a
     * ContentPayload. Callers receive the payload, not the platform object.
     */
    override fun build(): ContentPayload {
        val builder = target as ContentInfo.Builder
        val contentInfo = builder.build()
        return ContentPayload(ObjectHolder(contentInfo))
    }

    /**
     * Kind 14 routes the result to a fragment through the fragment manager held in target. Every
     * other kind treats target as a ProxyBillingActivityV2.
     */
    override fun onActivityResult(o: Any?) {
        when (kind) {
            14 -> {
                val result = o as ResultData
                val fragmentManager = target as androidx.fragment.app.V_2
                // pollLast removes the most recently recorded launch entry. Each result therefore
                // consumes one entry, and a result that arrives with the deque empty is only
                // logged.
                val launchedFragmentInfo = fragmentManager.F.pollLast()
                if (launchedFragmentInfo == null) {
                    Log.w("FragmentManager", "No Activities were started for result for $this")
                } else {
                    val fragmentStore = fragmentManager.c
                    val who = launchedFragmentInfo.a
                    // The entry's who string is looked up in the fragment store. If that fragment
                    // is no longer present, the result is dropped with a warning instead of being
                    // delivered.
                    val fragment = fragmentStore.findByWho(who)
                    if (fragment == null) {
                        Log.w(
                            "FragmentManager",
                            "Activity result delivered for unknown Fragment $who"
                        )
                    } else {
                        val resultCode = result.resultCode
                        fragment.r(
                            launchedFragmentInfo.b,
                            resultCode,
                            result.data
                        )
                    }
                }
            }

            else -> {
                val result = o as ResultData
                val proxyBillingActivityV2 = target as ProxyBillingActivityV2
                val data = result.data
                // The response code is field a of what u_2.e returns for the intent data. It is
                // computed before the receiver is used so the same value is both sent and checked
                // below.
                val responseCode = com.google.android.gms.internal.play_billing.u_2.e(
                    data, "ProxyBillingActivityV2"
                ).a
                val resultReceiver = proxyBillingActivityV2.e
                // With no receiver set, nothing is sent, but the logging check and finish still
                // run. When data is null, the receiver gets null extras.
                if (resultReceiver != null) {
                    resultReceiver.send(responseCode, data?.extras)
                }
                val resultCode = result.resultCode
                // Anything other than RESULT_OK with response code 0 is logged. The activity
                // finishes either way.
                if (resultCode != Activity.RESULT_OK || responseCode != 0) {
                    com.google.android.gms.internal.play_billing.u_2.h(
                        "ProxyBillingActivityV2",
                        "External offer dialog finished with resultCode: " + resultCode + " and billing's responseCode: " + responseCode
                    )
                }
                proxyBillingActivityV2.finish()
            }
        }
    }

    fun performNodeAction(virtualViewId: Int, action: Int, arguments: Bundle?): Boolean {
        return false
    }

    override fun addListener(callback: ActivityResultListener) {
        (target as ActivityRegistrar).addResultListener(callback)
    }

    override fun getActivity(): Activity {
        return (target as ActivityRegistrar).activity as Activity
    }

    override fun a() {
        // Under the client's lock this builds a new y_2 from the client's fields and stores it in
        // z. It then calls v on it and signals every thread waiting on condition b. The unlock
        // sits in finally so a throw from v cannot leave the lock held.
        val client = target as com.google.android.gms.common.api.internal.E_2
        val lock = client.a
        lock.lock()
        try {
            client.z = com.google.android.gms.common.api.internal.y_2(
                client, client.w, client.x, client.d, client.y, lock, client.c
            )
            client.z.v()
            client.b.signalAll()
        } finally {
            lock.unlock()
        }
    }

    override fun u(
        result: ConnectionOutcome?,
        api: com.google.android.gms.common.api.e_2<*>?,
        z: Boolean
    ) {
    }

    override fun b(call: ApiCall?): ApiCall? {
        throw IllegalStateException(
            "GoogleApiClient is not connected yet."
        )
    }

    /**
     * Toggles X under lock Y. When X is false it becomes true and i goes to d.P. When X is true it
     * is cleared, i goes to b.m, and z and y are nulled. For example, two calls in a row first
     * reach d.P, then b.m.
     */
    override fun m(i: Int) {
        val client = target as com.google.android.gms.common.api.internal.e0_2
        val lock = client.Y
        lock.lock()
        try {
            if (client.X) {
                client.X = false
                client.b.m(i)
                client.z = null
                client.y = null
            } else {
                client.X = true
                client.d.P(i)
            }
        } finally {
            lock.unlock()
        }
    }

    override fun zzc() {
    }

    /**
     * Stores SUCCESS in z before calling k, so k sees the new outcome. Both steps happen under the
     * same lock, so other holders of Y never observe one without the other.
     */
    override fun s(bundle: Bundle?) {
        val client = target as com.google.android.gms.common.api.internal.e0_2
        val lock = client.Y
        lock.lock()
        try {
            client.z = ConnectionOutcome.SUCCESS
            client.k()
        } finally {
            lock.unlock()
        }
    }

    override fun o(i: Int) {
    }

    override fun onMethodCall(
        call: ChannelCall,
        result: CallResult
    ) {
        // Only the method name "check" is handled. It reads the capabilities of the active network
        // and replies with the list built from them. Every other name is answered with
        // notImplemented.
        when (call.method) {
            "check" -> {
                val connectivityManager =
                    (target as ObjectHolder).value as ConnectivityManager
                val list = ObjectHolder.capabilitiesToList(
                    connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
                )
                (result as ReplyHandler).success(list)
            }

            else -> (result as ReplyHandler).notImplemented()
        }
    }

    /**
     * Replaces the held instance. When the new holder differs, the old one's b field is cleared
     * before the swap. Passing the current instance again changes nothing.
     */
    @Synchronized
    override fun r(holder: com.google.android.gms.common.api.internal.m?) {
        val current = target as com.google.android.gms.common.api.internal.m?
        if (current !== holder) {
            current?.b = null
            target = holder
        }
    }

    /**
     * Reads under the same monitor as r, so it never sees a half-finished swap.
     */
    @Synchronized
    override fun zza(): com.google.android.gms.common.api.internal.m? {
        return target as com.google.android.gms.common.api.internal.m?
    }

    /**
     * Works like s but stores whatever outcome is passed, including null, before calling k under
     * the client's lock.
     */
    override fun p(outcome: ConnectionOutcome?) {
        val client = target as com.google.android.gms.common.api.internal.e0_2
        val lock = client.Y
        lock.lock()
        try {
            client.z = outcome
            client.k()
        } finally {
            lock.unlock()
        }
    }

    override fun t(): Boolean {
        return true
    }

    /**
     * Disconnects every client in f before setting Z.c0 to the immutable empty set. Any later
     * attempt to add to c0 would throw until it is replaced.
     */
    override fun v() {
        val client = target as com.google.android.gms.common.api.internal.E_2
        for (apiClient in client.f.values) {
            apiClient.disconnect()
        }
        client.Z.c0 = Collections.EMPTY_SET
    }

    /**
     * Kind 6 sends an ApiRequest with transaction code 1. Any other kind sends a
     * LocationRequestData with code 63. In both branches the order in which values are written
     * must match the order the receiving side reads them.
     */
    override fun accept(client: Any?, source: Any?) {
        when (kind) {
            6 -> {
                val serviceClient = client as ApiServiceClient
                val completionSource = source as TaskCompletionSource<*>
                // The callback wraps the completion source, so the task completes when the remote
                // side calls back through the binder written first.
                val callback = TaskResultCallback(1, completionSource)
                val service = serviceClient.getService()
                val request = target as ApiRequest?
                val parcel = service.obtainParcel()
                parcel.writeStrongBinder(callback)
                ParcelUtil.writeParcelable(parcel, request)
                service.transactParcel(parcel, 1)
            }

            else -> {
                val completionSource = source as TaskCompletionSource<*>
                val locationClient = client as LocationApiClient
                val request = target as LocationRequestData
                val service = locationClient.getService() as LocationApiProxy
                val callback = TaskResultBinder(0, completionSource)
                val parcel = service.obtainRequestParcel()
                // The int 1 is written before the request body, followed by the callback binder
                // and a null string, in that order.
                parcel.writeInt(1)
                request.writeToParcel(parcel, 0)
                parcel.writeStrongBinder(callback)
                parcel.writeString(null)
                service.transactRequest(parcel, 63)
            }
        }
    }

    fun logEventImplicitly(eventName: String?, parameters: Bundle?) {
        // When automatic logging is disabled, the event is dropped and the logger is never
        // touched.
        if (SdkSettings.isAutoLogEnabled()) {
            (target as EventLoggerImpl).logEventImplicitly(eventName, parameters)
        }
    }

    /**
     * Adds the decoration inset and the right margin to the view's right edge. For example, right
     * 100, inset 4 and margin 8 give 112.
     */
    override fun getRightEdge(view: View): Int {
        val layoutParams = view.layoutParams as ItemLayoutParams
        return view.right + layoutParams.decorInsets.right + layoutParams.rightMargin
    }

    override fun logInstallResult(
        resultCode: Int,
        throwable: Serializable?
    ) {
        // Maps the known codes to names. Codes 9, 0, negatives and anything above 11 map to the
        // empty string, and that string is still logged.
        val resultName = when (resultCode) {
            1 ->
                "RESULT_INSTALL_SUCCESS"

            2 ->
                "RESULT_ALREADY_INSTALLED"
            3 ->
                "RESULT_UNSUPPORTED_ART_VERSION"
            4 ->
                "RESULT_NOT_WRITABLE"
            5 ->
                "RESULT_DESIRED_FORMAT_UNSUPPORTED"
            6 ->
                "RESULT_BASELINE_PROFILE_NOT_FOUND"
            7 ->
                "RESULT_IO_EXCEPTION"
            8 ->
                "RESULT_PARSE_EXCEPTION"

            10 ->
                "RESULT_INSTALL_SKIP_FILE_SUCCESS"

            11 ->
                "RESULT_DELETE_SKIP_FILE_SUCCESS"

            else ->
                ""
        }
        // Only codes 6, 7 and 8 are logged as errors with the throwable attached, which must then
        // actually be a Throwable or the cast fails. For example, code 7 logs
        // "RESULT_IO_EXCEPTION" at error level, while code 2 logs at debug. Every code is then
        // passed to the receiver.
        when (resultCode) {
            6, 7, 8 -> {
                Log.e("ProfileInstaller", resultName, throwable as Throwable?)
            }

            else -> {
                Log.d("ProfileInstaller", resultName)
            }
        }

        (target as ProfileInstallReceiver).setResultCode(resultCode)
    }

    override fun logCompressedProfile() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED")
    }

    /**
     * Measures from the start edge to the parent width minus end padding. For example, width 1080
     * with end padding 16 gives 1064.
     */
    override fun getAvailableSpace(): Int {
        val layoutManager = target as ItemLayoutManager
        return layoutManager.parentWidth - layoutManager.getEndPadding()
    }

    override fun getScrollOffset(): Int {
        val layoutManager = target as ItemLayoutManager
        return layoutManager.getStartPadding()
    }

    /**
     * The mirror of getRightEdge: subtracts the inset and margin from the view's left edge. For
     * example, left 20, inset 4 and margin 8 give 8.
     */
    override fun computeLeftOffset(view: View): Int {
        val layoutParams = view.layoutParams as ItemLayoutParams
        return view.left - layoutParams.decorInsets.left - layoutParams.leftMargin
    }

    override fun findViewAt(index: Int): View? {
        val layoutManager = target as ItemLayoutManager
        return layoutManager.getChildAt(index)
    }

    override fun h(o: Any?) {
        when (kind) {
            // Synchronizing on the callback serializes this check with other code that locks the
            // same callback object.
            22 -> {
                val callback = o as LocationUpdateCallback
                val locationAvailability = target as LocationAvailability
                synchronized(callback) {
                    // Location is reported unavailable: tell the client if location services are off.
                    if (locationAvailability.d >= 1000) {
                        if (!ServiceChecker.isLocationEnabled(callback.context)) {
                            val errorCallback = callback.client.errorCallback
                            if (errorCallback != null) {
                                // Only a client with an error callback set is notified. Otherwise
                                // the unavailable report is silently ignored.
                                errorCallback.onError(3)
                            }
                        }
                    }
                }
            }

            else -> {
                // Other kinds carry a Location in target. It is logged and then handed to the
                // controller that owns the listener.
                val listener = o as GmsLocationController.LocationUpdateListener
                val location = target as Location
                Logging.debug("GMSLocationController onLocationChanged: $location")
                GmsLocationController.updateLocation(listener.controller, location)
            }
        }
    }

    override fun g(bundle: Bundle?) {
    }

    fun findFocusedNode(focus: Int): NodeInfo? {
        return null
    }

    fun createNodeInfo(virtualViewId: Int): NodeInfo? {
        return null
    }

    /**
     * Creates a fresh EventLoggerImpl for the context, and the next constructor stores it with
     * kind 1.
     */
    constructor(context: Context) : this(
        EventLoggerImpl(context, null)
    )

    constructor(loggerImpl: EventLoggerImpl) : this(loggerImpl, 1)

    /**
     * Stores the request with kind 6, the branch accept uses for service calls.
     */
    constructor(api: ServiceApi?, request: ApiRequest?) : this(request, 6)

    /**
     * requireNonNull makes a null client fail here with a NullPointerException instead of at the
     * first callback. The instance gets kind 26.
     */
    constructor(client: com.google.android.gms.common.api.internal.e0_2) : this(
        Objects.requireNonNull(client),
        26
    )

    /**
     * Same null check as above, with kind 25.
     */
    constructor(client: com.google.android.gms.common.api.internal.H_2) : this(
        Objects.requireNonNull(client),
        25
    )

    /**
     * The holder's value is cast to r_2 with kind 18. A null value passes the cast, but a value of
     * another type throws ClassCastException.
     */
    constructor(holder: ObjectHolder) : this(
        holder.value as com.google.android.gms.internal.play_billing.r_2?,
        18
    )

}
