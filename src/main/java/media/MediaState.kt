package media

import java.io.IOException

// The state of a media pipeline, handed from stage to stage.
class MediaState

// The callback that a player reports to.
interface Callback

// Malformed content: a header, SDP or other text that does not parse.
class ContentParseException private constructor(message: String, cause: Throwable?) : IOException(message, cause) {
    companion object {
        @JvmStatic
        fun create(message: String, cause: Throwable?) = ContentParseException(message, cause)
    }
}
