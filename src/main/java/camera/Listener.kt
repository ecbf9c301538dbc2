package camera

import function.ValueConsumer
import surface.SurfaceProvider

/** Hands each frame transformation of [request] to the provider's renderer. */
class Listener(
    val kind: Int,
    val provider: SurfaceProvider,
    val request: OutputSurfaceRequest,
) : ValueConsumer {
    override fun accept(value: Any?) {
        provider.renderer.transformation = value
    }
}
