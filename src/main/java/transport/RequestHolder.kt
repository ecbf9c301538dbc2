package transport

import android.content.Context
import clock.TimeSource

/**
 * A log request: where it goes, its API key and its body. One made from a context and two clocks
 * holds those instead, for the requests that are built from them later.
 */
class RequestHolder(val url: Any?, val apiKey: Any?, val body: Any?) {
    var context: Context? = null
        private set
    var wallClock: TimeSource? = null
        private set
    var uptimeClock: TimeSource? = null
        private set
    var kind = 0
        private set

    constructor(context: Context, wallClock: TimeSource, uptimeClock: TimeSource, kind: Int) : this(null, null, null) {
        this.context = context
        this.wallClock = wallClock
        this.uptimeClock = uptimeClock
        this.kind = kind
    }
}
