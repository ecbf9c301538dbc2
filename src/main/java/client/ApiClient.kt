package client

/** A client of a remote service; [q] gives its service proxy. */
class ApiClient(private val proxy: Any?) {
    fun q(): Any? = proxy
}
