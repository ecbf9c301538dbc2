package ranges

/** A byte range of the resource at [uri]. */
class UriRange(val uri: String, val start: Long, val length: Long)
