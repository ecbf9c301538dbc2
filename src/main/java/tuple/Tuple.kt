/*
 * A data class pairing a nullable key with a nullable value.
 */
package tuple

data class Tuple(val key: Any?, val value: Any?)
