package camera

import function.ValueConsumer

/** Hands [frame] to [listener] on whatever thread runs it. */
class Notifier(
    val listener: ValueConsumer,
    val frame: Any?,
    val kind: Int,
) : Runnable {
    override fun run() {
        listener.accept(frame)
    }
}
