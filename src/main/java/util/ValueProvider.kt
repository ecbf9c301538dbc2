/*
 * One method, get, returning a nullable value of any type.
 */
package util

interface ValueProvider {
    fun get(): Any?
}
