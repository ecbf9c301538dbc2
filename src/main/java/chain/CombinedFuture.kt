package chain

import futures.ResultCompleter

class CombinedFuture {
    /** Bound once, through TaskDispatcher.attach. */
    var completer: ResultCompleter? = null
}
