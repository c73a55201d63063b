package app.dispatch

import channels.ChannelMessenger
import messages.ChannelRequest

// The native end of a web view client whose calls go to Dart over the registrar's channels.
class WebViewClientHost(instances: NativeInstanceRegistry, messenger: ChannelMessenger) {
    @JvmField
    val api = HostApi(Registrar(instances, messenger))

    class HostApi(@JvmField val registrar: Registrar)

    class Registrar(@JvmField val instances: NativeInstanceRegistry, @JvmField val messenger: ChannelMessenger) {
        // Each object of a message list goes out as its identifier in the registry, which adds the new ones;
        // null, strings, numbers and booleans go as they are.
        fun codec() = ChannelRequest.Codec { message ->
            (message as List<*>).map { if (it == null || it is String || it is Number || it is Boolean) it else instances.add(it) }
        }
    }
}
