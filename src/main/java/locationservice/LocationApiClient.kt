package locationservice

import android.os.IBinder
import android.os.Parcel
import apiservice.ApiServiceClient
import apiservice.ApiServiceProxy
import apiservice.TaskResultCallback
import com.google.android.gms.tasks.TaskCompletionSource

// The location service's client, proxy and answer binder work as the API service ones.
class LocationApiClient(service: LocationApiProxy) : ApiServiceClient(service)

class LocationApiProxy(remote: IBinder, descriptor: String) : ApiServiceProxy(remote, descriptor) {
    fun obtainRequestParcel() = obtainParcel()

    fun transactRequest(parcel: Parcel, code: Int) = transactParcel(parcel, code)
}

class TaskResultBinder(variant: Int, source: TaskCompletionSource<*>) : TaskResultCallback(variant, source)

// A remote call that gets the client and the task to complete.
interface ServiceCallback {
    fun accept(client: Any?, source: Any?)
}
