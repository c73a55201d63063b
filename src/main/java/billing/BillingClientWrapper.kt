package billing

import analytics.EventLoggerImpl
import android.content.Context
import android.os.Bundle
import app.dispatch.CallbackRunnable
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method

// A billing library's client, reached through reflection: query asks for the purchase history of a product type
// and runs task once the library has answered.
abstract class BillingClientWrapper {
    abstract fun query(type: ProductType, task: Runnable)

    companion object {
        // The records of each product type's purchase history, as the library's listener got them.
        @JvmField
        val purchases = HashMap<String, Any?>()
    }
}

// The client of a library whose queryPurchaseHistoryAsync takes (product type, listener).
class LegacyBillingClient(
    @JvmField val listenerClass: Class<*>,
    @JvmField val clientClass: Class<*>,
    @JvmField val client: Any?,
) : BillingClientWrapper() {
    @JvmField
    val queryMethod: Method = clientClass.getMethod(QUERY, String::class.java, listenerClass)

    override fun query(type: ProductType, task: Runnable) = CallbackRunnable(this, type, task, 14).run()
}

// The client of a library whose queryPurchaseHistoryAsync takes (params, listener); the params come from
// paramsClass.newBuilder().setProductType(type).build().
class ModernBillingClient(
    @JvmField val listenerClass: Class<*>,
    @JvmField val clientClass: Class<*>,
    @JvmField val paramsClass: Class<*>,
    @JvmField val paramsBuilderClass: Class<*>,
    @JvmField val client: Any?,
) : BillingClientWrapper() {
    @JvmField
    val queryMethod: Method = clientClass.getMethod(QUERY, paramsClass, listenerClass)
    @JvmField
    val newBuilderMethod: Method = paramsClass.getMethod("newBuilder")
    @JvmField
    val setProductTypeMethod: Method = paramsBuilderClass.getMethod("setProductType", String::class.java)
    @JvmField
    val buildMethod: Method = paramsBuilderClass.getMethod("build")

    override fun query(type: ProductType, task: Runnable) = CallbackRunnable(this, type, task, 15).run()
}

private const val QUERY = "queryPurchaseHistoryAsync"

// The listener that the library calls through a proxy: it keeps the records (the call's last argument) under the
// product type, then runs the completion handler.
class ListenerInvocationHandler(client: BillingClientWrapper, private val type: ProductType, private val done: Runnable) :
    InvocationHandler {
    override fun invoke(proxy: Any, method: Method, args: Array<out Any?>?): Any? {
        synchronized(BillingClientWrapper.purchases) { BillingClientWrapper.purchases[type.value] = args?.lastOrNull() }
        done.run()
        return null
    }
}

// The same listener, given [product type, completion handler].
class ParamsInvocationHandler(client: ModernBillingClient, args: Array<Any?>) :
    InvocationHandler by ListenerInvocationHandler(client, args[0] as ProductType, args[1] as Runnable)

enum class ProductType(@JvmField val value: String) { SUBS("subs") }

enum class BillingClientVersion { V2_V4, V5_V7 }

// Marks the setup of purchase logging for CrashGuard.
object BillingSetup

// Variant 1 logs the subscriptions that the purchase history query found, one implicit event each.
class VersionedTask(private val version: BillingClientVersion, private val context: Context, variant: Int) : Runnable {
    override fun run() {
        val records = synchronized(BillingClientWrapper.purchases) { BillingClientWrapper.purchases[ProductType.SUBS.value] }
        val logger = EventLoggerImpl(context, null)
        for (record in records as? List<*> ?: return) {
            logger.logEventImplicitly("subscription", Bundle().apply {
                putString("purchase", "$record")
                putString("billing_version", version.name)
            })
        }
    }
}

// A load callback that keeps the outcome; invoke calls a method reflectively, statically when receiver is null.
class InvocationHelper {
    @Volatile
    @JvmField
    var loaded: Any? = null
    @Volatile
    @JvmField
    var failure: Throwable? = null

    fun onLoaded(result: Any?) {
        loaded = result
    }

    fun onFailure(t: Throwable) {
        failure = t
    }

    companion object {
        @JvmStatic
        fun invoke(cls: Class<*>, method: Method, receiver: Any?, vararg args: Any?): Any? =
            method.invoke(receiver?.let(cls::cast), *args)
    }
}
