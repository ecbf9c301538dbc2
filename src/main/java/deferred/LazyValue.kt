package deferred

/** A value made by [initializer] on first use. */
class LazyValue(initializer: () -> Any?) {
    val value by lazy(initializer)
}
