/*
 * One method, run, taking no arguments and returning nothing.
 */
package work

interface SafeTask {
    fun run()
}
