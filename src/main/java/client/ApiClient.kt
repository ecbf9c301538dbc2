package client

/** A client of a remote service; [getService] gives its service proxy. */
class ApiClient(private val proxy: Any?) {
    fun getService(): Any? = proxy
}
