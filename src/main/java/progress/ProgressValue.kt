package progress

// A holder that a progress query fills with a percentage. The char and the variant (2) only pick this constructor.
class ProgressValue(c: Char, variant: Int) {
    @JvmField
    var value = 0
}
