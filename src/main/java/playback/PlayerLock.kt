package playback

/** Held by the player while it changes its state. */
class PlayerLock
