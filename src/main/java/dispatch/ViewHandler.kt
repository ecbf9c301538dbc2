package dispatch

import android.os.Handler

/** Delivers events to [target] on [handler]'s thread; with no handler they are dropped. */
class ViewHandler(val handler: Handler?, val target: ViewTarget)
