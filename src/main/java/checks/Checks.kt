/*
 * Guards that throw IllegalArgumentException (checkArgument) or IllegalStateException (checkState)
 * when b is false.
 */
package checks

object Checks {
    @JvmStatic
    fun checkArgument(b: Boolean) = require(b)

    @JvmStatic
    fun checkState(b: Boolean) = check(b)
}
