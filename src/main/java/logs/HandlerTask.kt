/*
 * Reads the log server's JSON reply and keeps only the wait before the next request.
 */
package logs

import android.util.JsonReader
import java.io.BufferedReader

/** The log server's reply: how long to wait before the next request. */
class HandlerTask(val waitMillis: Long) {
    companion object {
        @JvmStatic
        fun parse(reader: BufferedReader): HandlerTask {
            val json = JsonReader(reader)
            var waitMillis = 0L
            json.beginObject()
            while (json.hasNext()) {
                // Other fields are skipped; if the key is absent, the wait stays 0.
                if (json.nextName() == "nextRequestWaitMillis") {
                    waitMillis = json.nextLong()
                } else {
                    json.skipValue()
                }
            }
            json.endObject()
            return HandlerTask(waitMillis)
        }
    }
}
