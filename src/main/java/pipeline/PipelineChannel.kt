package pipeline

import media.MediaState
import java.util.concurrent.CopyOnWriteArrayList

// A media pipeline's channel: its dispatcher hands each state to the forwarders added to it.
class PipelineChannel {
    @JvmField
    val dispatcher = Dispatcher()

    class Dispatcher : CopyOnWriteArrayList<StateForwarder>() {
        fun dispatch(state: MediaState) = forEach { it.forward(state) }
    }
}

fun interface StateForwarder {
    fun forward(state: MediaState)
}
