package chain

import futures.ResultCompleter

class ChainedFuture {
    /** Bound once, through TaskDispatcher.attach. */
    var completer: ResultCompleter? = null
}
