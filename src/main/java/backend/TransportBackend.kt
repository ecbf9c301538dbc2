package backend

import app.core.TaskDispatcher

/**
 * Sends log batches; [encoder] is a dispatcher whose target is the EncoderConfig for the body.
 */
class TransportBackend(val encoder: TaskDispatcher, val readTimeout: Int)
