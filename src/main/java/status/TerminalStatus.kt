/*
 * A terminal status carrying the level its constructor is given.
 */
package status

class TerminalStatus(level: Int) : Status(level)
