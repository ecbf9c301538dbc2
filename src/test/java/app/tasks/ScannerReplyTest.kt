/*
 * Checks the replies that TaskRunner kinds 0, 1 and 2 send through a Flutter MethodChannel.Result.
 * Kind 0 answers with a map built from a ScannerState. Kinds 1 and 2 answer the Scanner's
 * pendingResult with barcodes or an error. RecordingResult keeps every reply, so the tests see
 * both the content and how many replies went out.
 */
package app.tasks

import io.flutter.plugin.common.MethodChannel
import model.ScannerState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ScannerReplyTest {
    /** Records each reply as a list, "success" or "error" first. */
    private class RecordingResult : MethodChannel.Result {
        val replies = ArrayList<List<Any?>>()

        override fun success(result: Any?) {
            replies.add(listOf("success", result))
        }

        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
            replies.add(listOf("error", errorCode, errorMessage, errorDetails))
        }
    }

    @Test
    fun startReplyHoldsTheStateInOrder() {
        val result = RecordingResult()
        // The nine ScannerState values map in order onto eight keys, with width 640.0 and height
        // 480.0 folded into one size map.
        TaskRunner(0, result, ScannerState(7L, 640.0, 480.0, 1, true, 90, 0, 2, 1)).run()

        // The keys are compared as a list, so their order is part of the expected reply.
        val reply = result.replies.single()[1] as Map<*, *>
        assertEquals(
            listOf("textureId", "size", "naturalDeviceOrientation", "handlesCropAndRotation", "sensorOrientation",
                "currentTorchState", "numberOfCameras", "cameraDirection"),
            reply.keys.toList()
        )
        assertEquals(listOf(7L, mapOf("width" to 640.0, "height" to 480.0), 1, true, 90, 0, 2, 1), reply.values.toList())
    }

    @Test
    fun barcodesAnswerThePendingResultOnce() {
        val result = RecordingResult()
        val scanner = Scanner().apply { pendingResult = result }

        TaskRunner(1, scanner, listOf("123")).run()
        // The first reply clears pendingResult, so the second batch goes nowhere and only 123 is
        // recorded.
        TaskRunner(1, scanner, listOf("456")).run()

        assertEquals(listOf(listOf("success", mapOf("name" to "barcode", "data" to listOf("123")))), result.replies)
        assertNull(scanner.pendingResult)
    }

    @Test
    fun barcodeErrorAnswersThePendingResultOnce() {
        val result = RecordingResult()
        val scanner = Scanner().apply { pendingResult = result }

        TaskRunner(2, scanner, "no camera").run()
        TaskRunner(2, scanner, "again").run()

        // Errors carry a fixed code, the given message and null details. The second message is
        // dropped just like the second barcode batch.
        assertEquals(listOf(listOf("error", "MOBILE_SCANNER_BARCODE_ERROR", "no camera", null)), result.replies)
        assertNull(scanner.pendingResult)
    }
}
