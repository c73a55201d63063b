/*
 * A counting semaphore that starts with the given number of permits.
 */
package sync

import java.util.concurrent.Semaphore

class Gate(permits: Int) : Semaphore(permits)
