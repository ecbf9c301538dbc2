/*
 * A renderer holding the AudioEventDispatcher that its audio events pass through.
 */
package audio

class AudioRenderer(val eventDispatcher: AudioEventDispatcher)
