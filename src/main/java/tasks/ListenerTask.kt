package tasks

import util.ReleaseListener

// Tells a listener on its handler's thread; variant 23 says that the audio track has been released.
class ListenerTask(private val listener: ReleaseListener, variant: Int) : Runnable {
    override fun run() = listener.onReleased()
}
