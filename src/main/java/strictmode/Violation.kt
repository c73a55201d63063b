package strictmode

// A breach of a fragment strict-mode policy.
open class Violation(message: String?) : RuntimeException(message)
