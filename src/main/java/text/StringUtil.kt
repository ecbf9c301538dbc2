/*
 * Puts prefix before the number: withPrefix(5, "id") returns "id5".
 */
package text

object StringUtil {
    @JvmStatic
    fun withPrefix(value: Int, prefix: String): String = prefix + value
}
