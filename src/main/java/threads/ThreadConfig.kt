/*
 * An empty class: no members beyond the default constructor.
 */
package threads

class ThreadConfig
