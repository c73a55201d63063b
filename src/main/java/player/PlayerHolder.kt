package player

import media.Callback
import media.MediaState
import render.Key
import java.util.concurrent.CopyOnWriteArrayList

// Holds a player for the media item of key.
class PlayerHolder(key: Key?) {
    @JvmField
    val player = Player(key)

    class Player(key: Key?) {
        @JvmField
        val listeners = Listeners()
        // Where Connector.attachListener adds a listener.
        @JvmField
        val listenerTarget = listeners
        @JvmField
        var mediaState: MediaState? = null
        @JvmField
        var callback: Callback? = null
        @JvmField
        val events = Events(Config(key))
    }

    class Listeners : CopyOnWriteArrayList<Listener>() {
        fun sendEvent(id: Int, event: PlayerEvent) = forEach { it.onEvent(id, event) }
    }

    class Config(@JvmField val key: Any?)

    // The actions posted for the player, in order, each with its ticket and event id.
    class Events(@JvmField val config: Config) {
        @JvmField
        val posted = CopyOnWriteArrayList<Triple<Ticket, Int, Any>>()

        fun currentTicket() = Ticket(null)

        fun createAction(key: Key) = Ticket(key)

        fun post(ticket: Ticket, id: Int, action: Any) {
            posted.add(Triple(ticket, id, action))
        }
    }

    // Marks an action as the player's own (no key) or as one for the media item of key.
    class Ticket(@JvmField val key: Key?)
}

fun interface Listener {
    fun onEvent(id: Int, event: PlayerEvent)
}

class PlayerEvent(@JvmField val state: MediaState)

// A playback session; its monitor guards its updates.
class Session
