package guard

// The class-keyed face of safety.CrashGuard, which holds the logic.
object CrashGuard {
    @JvmStatic
    fun isCrashing(c: Class<*>): Boolean = safety.CrashGuard.isDisabled(c)

    @JvmStatic
    fun handleThrowable(c: Class<*>, t: Throwable) = safety.CrashGuard.handle(c, t)
}
