/*
 * Checks how a kind-5 TaskDispatcher applies a new camera list to a CameraPresenceProvider:
 * removals are reported first, then each list listener, then additions, then one summary of both
 * sets, while the repository and current keys follow. Every callback appends to one events list,
 * so each test asserts exact order, and any callback can be made to throw to test the rollback.
 */
package app.core

import androidx.camera.camera2.compat.quirk.SmallDisplaySizeQuirk
import camera.CameraFactory
import camera.CameraListListener
import camera.CameraPresenceProvider
import camera.CameraRepository
import camera.PresenceListener
import consumers.ValueConsumer
import images.CameraKey
import java.util.concurrent.CompletableFuture
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import tracking.CameraTracker

@RunWith(RobolectricTestRunner::class)
class CameraPresenceTest {
    private val events = ArrayList<String>()
    private var failOn = ""
    /**
     * The event is added before the throw, so a failing callback still shows in the trace.
     */
    private fun record(event: String) { events.add(event); if (event == failOn) error("down") }
    private val presence = object : PresenceListener {
        override fun onCameraAdded(id: String) { record("+$id") }
        override fun onCameraRemoved(id: String) { record("-$id") }
        override fun onPresenceChanged(added: Set<CameraKey>, removed: Set<CameraKey>) {
            // Uses events.add rather than record, so failOn never makes the summary throw; adding
            // 1 and 2 while dropping 0 gives [1, 2][0].
            events.add("${added.map { it.id }}${removed.map { it.id }}")
        }
    }
    private val store = CameraRepository().apply { onCamerasUpdated(listOf("0")) }
    private val factory = CameraFactory()
    private val tracker = CameraTracker()
    /**
     * Starts active with camera 0 current; the fourth argument, null here, is the refresh that
     * errorsRefreshOnlyWhenActive counts.
     */
    private val provider = CameraPresenceProvider(factory, store, tracker, null, presence)
        .apply { active.set(true); currentCameras = keys("0") }

    private fun keys(vararg ids: String) = ids.map { CameraKey(it, null, null) }
    private fun update(vararg ids: String) = TaskDispatcher(5, provider).handleUpdate(keys(*ids))

    // Records each list; fails if asked.
    private fun listener(fail: Boolean) = object : CameraListListener {
        override fun onCamerasUpdated(cameraIds: List<String>) {
            events.add("L$cameraIds")
            if (fail) error("down")
        }
    }

    @Test
    fun updateTellsEveryoneInOrder() {
        val retry = CompletableFuture<Any>().also { provider.retryFuture = it }
        provider.listeners.add(listener(false))
        update("1", "2", "2")
        // The duplicate 2 gives one listener entry and one +2, and the successful update cancels
        // the pending retry future.
        assertEquals(listOf("-0", "L[1, 2]", "+1", "+2", "[1, 2][0]"), events)
        assertEquals(keys("1", "2"), provider.currentCameras)
        assertEquals(listOf("1", "2"), store.getCameras())
        assertTrue(retry.isCancelled)
    }

    // Inactive provider, closed factory or rejected removal: nothing moves.
    @Test
    fun abortsChangeNothing() {
        provider.active.set(false)
        update("1")
        provider.active.set(true)
        factory.closed.set(true)
        update("1")
        factory.closed.set(false)
        // Camera 0 is held now and the update drops it, so marking it gets the removal rejected.
        tracker.mark(0)
        update("1")
        assertEquals(listOf<String>(), events + factory.getCameraIds())
        assertEquals(keys("0"), provider.currentCameras)
        assertEquals(listOf("0"), store.getCameras())
    }

    @Test
    fun failingListenerRollsBack() {
        provider.listeners.addAll(listOf(listener(false), listener(true)))
        update("1")
        // The second listener throws on [1]; rollback sends the old list [0] to one listener and
        // re-adds camera 0, and no addition ran.
        assertEquals(listOf("-0", "L[1]", "L[1]", "L[0]", "+0"), events)
        assertEquals(keys("0"), provider.currentCameras)
        assertEquals(listOf("0"), store.getCameras())
    }

    // Only the callbacks that ran are undone, and the stored list goes back.
    @Test
    fun failingCallbackUndoesOnlyWhatRan() {
        provider.currentCameras = keys("0", "1")
        failOn = "-1"
        update("2")
        failOn = "+2"
        update("2")
        // Round one: -1 throws after -0, so only +0 follows. Round two: +2 throws after both
        // removals, so +0 and +1 follow but no -2.
        assertEquals(listOf("-0", "-1", "+0", "-0", "-1", "+2", "+0", "+1"), events)
        assertEquals(keys("0", "1"), provider.currentCameras)
    }

    @Test
    fun otherKindsFeedTheConsumer() {
        TaskDispatcher(3, object : ValueConsumer { override fun accept(value: Any?) { events.add("$value") } })
            .handleUpdate("v")
        assertEquals(listOf("v"), events)
    }

    @Test
    fun errorsRefreshOnlyWhenActive() {
        var pulls = 0
        val p = CameraPresenceProvider(null, null, null, { pulls++ }, presence)
        val e = RuntimeException()
        TaskDispatcher(5, p).handleError(e)
        p.active.set(true)
        TaskDispatcher(5, p).handleError(e)
        TaskDispatcher(3, null).handleError(e)
        // Only the active provider's error pulls; a kind-3 dispatcher with a null target returns
        // without throwing.
        assertEquals(1, pulls)
        assertEquals(listOf("CameraPresencePrvdr", "ObserverToConsumerAdapter"),
            ShadowLog.getLogs().filter { it.throwable === e }.map { it.tag })
    }

    // false never unmarks or marks.
    @Test
    fun flagsMarkCameras() {
        val marks = TaskDispatcher(0).run {
            applyFlag(1, true); applyFlag(1, false); applyFlag(2, false)
            target as CameraTracker
        }
        // applyFlag(1, false) leaves camera 1 marked, so removing it is refused; 2 was never
        // marked.
        assertTrue(marks.rejectsRemoval(listOf("1", "2"), keys("1").toSet()))
        assertFalse(marks.rejectsRemoval(listOf("1", "2"), keys("2").toSet()))
    }

    @Test
    fun quirkKindsHoldTheDevicesQuirk() {
        assertNull(TaskDispatcher(19).target)
        // Kind 19 sets no target, while kind 20 holds a SmallDisplaySizeQuirk.
        assertTrue(TaskDispatcher(20).target is SmallDisplaySizeQuirk)
    }
}
