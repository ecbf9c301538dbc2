package initializers

import app.core.TaskDispatcher

/** Gives the dispatcher's target, for a LazyValue. */
class Initializer(val kind: Int, val dispatcher: TaskDispatcher) : () -> Any? {
    override fun invoke(): Any? = dispatcher.target
}
