package camera

import surface.SurfaceWrapper

/** Tells an output's listener that the output of [wrapper] is closed. */
class SurfaceOutputEvent(val wrapper: SurfaceWrapper)
