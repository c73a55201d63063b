package common

import transform.FrameQueue

// Passes bitmaps on to the frame queue it targets.
class BitmapRelay(@JvmField val target: FrameQueue)

class FrameFormat

// A scratch period of the timeline.
class PeriodInfo

class StreamMetadata
