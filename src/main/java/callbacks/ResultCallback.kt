package callbacks

// The caller's end of a channel call, which keeps the call's outcome. Variant 12 is that of calls without a value.
class ResultCallback(variant: Int) {
    @Volatile
    var result: Result<Any?>? = null

    fun invoke(result: Result<Any?>) {
        this.result = result
    }
}
