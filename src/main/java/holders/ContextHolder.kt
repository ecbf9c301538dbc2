/*
 * Holds one context reference, of any type and possibly null.
 */
package holders

class ContextHolder(val context: Any?)
