/*
 * The single idle status object, a shared singleton at level zero.
 */
package status

object IdleStatus : Status(0)
