package transport

// Where events go: the name of the transport backend that sends them.
class TransportTarget(@JvmField val backendName: String)

class TransportEvent
