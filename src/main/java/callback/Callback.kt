/*
 * A consumer interface that takes a single nullable value of any type.
 */
package callback

interface Callback {
    fun accept(value: Any?)
}
