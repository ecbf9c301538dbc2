package transport

import java.net.URL

/** A log request's outcome: the status code, where a redirect points, and the wait it asks for. */
data class HttpResponse(val code: Int, val redirectUrl: URL?, val waitMillis: Long)
