package transport

import android.content.Context
import clock.TimeSource

/**
 * A log request: where it goes, its API key and its body. One made from a context and two clocks
 * holds those instead, for the requests that are built from them later.
 */
class RequestHolder(
    val url: Any?,
    val apiKey: Any?,
    val body: Any?,
    val context: Context? = null,
    val wallClock: TimeSource? = null,
    val uptimeClock: TimeSource? = null,
    val kind: Int = 0,
) {
    constructor(context: Context, wallClock: TimeSource, uptimeClock: TimeSource, kind: Int) :
        this(null, null, null, context, wallClock, uptimeClock, kind)
}
