package app.tasks

import io.flutter.plugin.common.MethodChannel

/**
 * The barcode scanner's side of the Flutter channel: the result that the next barcode reply answers.
 */
class Scanner {
    var pendingResult: MethodChannel.Result? = null
}
