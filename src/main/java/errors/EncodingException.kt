/*
 * Extends IOException, so callers that catch IOException also catch encoding failures.
 */
package errors

import java.io.IOException

class EncodingException(message: String) : IOException(message)
