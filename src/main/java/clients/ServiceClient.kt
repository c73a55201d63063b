package clients

// One connection of an API client.
interface ServiceClient {
    fun disconnect()
}
