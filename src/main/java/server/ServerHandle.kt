package server

import concurrent.Completion

class ServerHandle {
    @JvmField
    var started = true
    @JvmField
    val engine = Engine()

    // Runs the server; shutdown stops it and completes when it has stopped.
    class Engine {
        @JvmField
        var running = true

        fun shutdown() = Completion().also {
            running = false
            it.succeed()
        }
    }
}
