/*
 * Holds three integer audio attribute values: content type, flags and usage, fixed at
 * construction.
 */
package attributes

class AudioAttrs(val contentType: Int, val flags: Int, val usage: Int)
