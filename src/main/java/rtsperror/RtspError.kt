package rtsperror

import java.io.IOException

// An RTSP session failure.
open class RtspError : IOException {
    constructor(message: String) : super(message)
    constructor(cause: Throwable) : super(cause)
}
