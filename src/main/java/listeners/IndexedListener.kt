package listeners

import function.ValueConsumer
import surface.SurfaceProvider
import surface.SurfaceWrapper

/**
 * Hears that [wrapper]'s output is closed, and takes its surface back from [provider] and its renderer.
 * [kind] is 2 for a plain provider and 3 for a preview holder.
 */
class IndexedListener(
    val kind: Int,
    val provider: SurfaceProvider,
    val wrapper: SurfaceWrapper,
) : ValueConsumer {
    override fun accept(value: Any?) {
        val surface = provider.surfaces.remove(wrapper) ?: return
        provider.renderer.unregisterOutputSurface(surface)
    }
}
