/*
 * Maps one nullable value of any type to another.
 */
package functions

interface Transform {
    fun transform(value: Any?): Any?
}
