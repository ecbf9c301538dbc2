package app.example

import app.core.TaskDispatcher
import app.tasks.Scanner
import app.tasks.TaskRunner
import io.flutter.plugin.common.MethodChannel
import status.LeveledStatus

/**
 * Replies to a pending scanner call the way the app does, then moves a state through TaskDispatcher(25).
 */
fun main() {
    val scanner = Scanner()
    scanner.pendingResult = object : MethodChannel.Result {
        override fun success(result: Any?) = println("reply: $result")

        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) =
            println("error: $errorCode $errorMessage")
    }
    TaskRunner(1, scanner, listOf("4006381333931")).run()

    val state = TaskDispatcher(25)
    state.updateState(LeveledStatus(2))
    // A lower level does not replace a higher one.
    state.updateState(LeveledStatus(1))
    println("state level: " + state.peekState().level)
}
