package ranges

/** Where a segment is fetched from. */
class UriRange(val uri: String)
