/*
 * A consumer of one nullable value of any type that returns nothing.
 */
package function

interface ValueConsumer {
    fun accept(value: Any?)
}
