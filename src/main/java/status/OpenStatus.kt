/*
 * An open status carrying the level its constructor is given.
 */
package status

class OpenStatus(level: Int) : Status(level)
