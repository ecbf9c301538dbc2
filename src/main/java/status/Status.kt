package status

/** A camera's state; [level] orders the leveled ones. */
abstract class Status(val level: Int)
