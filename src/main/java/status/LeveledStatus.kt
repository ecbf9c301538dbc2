/*
 * A status whose level is whatever its constructor is given.
 */
package status

class LeveledStatus(level: Int) : Status(level)
