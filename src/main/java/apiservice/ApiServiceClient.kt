package apiservice

import android.os.Binder
import android.os.IBinder
import android.os.Parcel
import android.os.Parcelable
import android.os.RemoteException
import clients.ServiceClient
import com.google.android.gms.tasks.TaskCompletionSource

// Describes an API; callers hand it in beside a request.
class ServiceApi

// A client connected to an API service; disconnecting drops the service.
open class ApiServiceClient(private var service: ApiServiceProxy?) : ServiceClient {
    fun getService(): ApiServiceProxy = checkNotNull(service) { "Not connected" }

    override fun disconnect() {
        service = null
    }
}

// The caller's side of a remote service: each parcel starts with the interface token and goes one way,
// the service answering through a binder written into it.
open class ApiServiceProxy(private val remote: IBinder, private val descriptor: String) {
    fun obtainParcel(): Parcel = Parcel.obtain().apply { writeInterfaceToken(descriptor) }

    fun transactParcel(parcel: Parcel, code: Int) {
        try {
            remote.transact(code, parcel, null, IBinder.FLAG_ONEWAY)
        } finally {
            parcel.recycle()
        }
    }
}

object ParcelUtil {
    // A presence flag, then the fields.
    fun writeParcelable(parcel: Parcel, value: Parcelable?) {
        parcel.writeInt(if (value == null) 0 else 1)
        value?.writeToParcel(parcel, 0)
    }
}

// The binder that a service answers through: a status (0 is success), then for variant 1 the result
// value; the answer completes the task.
open class TaskResultCallback(private val variant: Int, private val source: TaskCompletionSource<*>) : Binder() {
    override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
        if (code != FIRST_CALL_TRANSACTION) return super.onTransact(code, data, reply, flags)
        @Suppress("UNCHECKED_CAST")
        val task = source as TaskCompletionSource<Any?>
        val status = data.readInt()
        if (status != 0) task.setException(RemoteException("Status $status"))
        else task.setResult(if (variant == 1) data.readValue(javaClass.classLoader) else null)
        return true
    }
}
