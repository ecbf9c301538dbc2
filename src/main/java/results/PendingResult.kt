package results

import java.util.concurrent.CompletableFuture

/** A result that callers wait on until it is completed with a value or an error. */
typealias PendingResult = CompletableFuture<Any?>
