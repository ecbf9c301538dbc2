// Stand-in for Flutter's MethodChannel (handed in by the Flutter engine): only the nested Result
// that this code replies through.
package io.flutter.plugin.common

class MethodChannel {
    /** The reply to one method call from the Dart side. */
    interface Result {
        fun success(result: Any?)

        fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)
    }
}
