package render

import common.FrameFormat
import common.StreamMetadata
import java.util.concurrent.ConcurrentLinkedQueue

// Renders the stream's frames in its current format.
class FrameRenderer(@JvmField var format: FrameFormat)

// The updates waiting for the renderer's output.
class FrameSink {
    @JvmField
    val updates = ConcurrentLinkedQueue<FrameUpdate>()

    fun submit(update: FrameUpdate) {
        updates.add(update)
    }
}

class FrameUpdate(@JvmField val metadata: StreamMetadata, @JvmField val format: FrameFormat)
