// Stand-in for Play services' tasks API: a Task that its TaskCompletionSource completes once, with
// a result or an exception, and Tasks.await, which blocks a background thread until then.
package com.google.android.gms.tasks

import android.os.Looper
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutionException

class Task<T> internal constructor() {
    internal val done = CountDownLatch(1)
    private var result: T? = null
    private var exception: Exception? = null

    fun isComplete(): Boolean = done.count == 0L

    fun getException(): Exception? = exception

    @Suppress("UNCHECKED_CAST")
    fun getResult(): T {
        check(isComplete()) { "Task is not yet complete" }
        exception?.let { throw RuntimeException(it) }
        return result as T
    }

    @Synchronized
    internal fun complete(value: T?, e: Exception?) {
        check(!isComplete()) { "Task is already complete" }
        result = value
        exception = e
        done.countDown()
    }
}

class TaskCompletionSource<T> {
    @JvmField
    val task = Task<T>()

    fun setResult(result: T) = task.complete(result, null)

    fun setException(e: Exception) = task.complete(null, e)
}

object Tasks {
    @JvmStatic
    fun <T> await(task: Task<T>): T {
        check(Looper.myLooper() != Looper.getMainLooper()) { "Must not be called on the main application thread" }
        task.done.await()
        task.getException()?.let { throw ExecutionException(it) }
        return task.getResult()
    }
}
