package concurrent

// A completion that is pending until succeed() or fail(), and then runs the runnables that wait for it, once.
class Completion {
    private var done = false
    private var ok = false
    @JvmField
    var cause: Throwable? = null
    private val waiting = ArrayList<Runnable>()

    fun succeeded() = synchronized(this) { ok }

    fun succeed() = complete(true, null)

    fun fail(cause: Throwable?) = complete(false, cause)

    private fun complete(ok: Boolean, cause: Throwable?) {
        val ready = synchronized(this) {
            if (done) return
            done = true
            this.ok = ok
            this.cause = cause
            waiting.toList().also { waiting.clear() }
        }
        ready.forEach { it.run() }
    }

    // Runs r once this is done, at once if it is already.
    fun whenDone(r: Runnable) {
        if (synchronized(this) { !done && waiting.add(r) }) return
        r.run()
    }
}
