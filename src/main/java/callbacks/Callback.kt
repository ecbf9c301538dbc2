/*
 * A two-argument callback that receives a client and a completion, both untyped and nullable.
 */
package callbacks

interface Callback {
    fun accept(client: Any?, completion: Any?)
}
