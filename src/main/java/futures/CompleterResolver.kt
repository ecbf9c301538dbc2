/*
 * Binds a ResultCompleter and returns whatever attaching gives back.
 */
package futures

interface CompleterResolver {
    fun attach(completer: ResultCompleter): Any?
}
