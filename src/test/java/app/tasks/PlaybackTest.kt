/*
 * Drives PlaybackEngine through TaskRunner kind 6 and a ViewHandler through kind 7, then checks
 * the state each leaves behind. The update helper wraps a PlaybackInfo in a PlaybackUpdate whose
 * 2000 comes back as seekPositionMs. The engine helper sets how many pending operations an update
 * must count down before its info is applied. The tests cover a seek across periods, a seek held
 * while operations remain, and empty timelines and two-argument period keys. They also cover a
 * window count that disagrees with the holder count, and an analytics event that waits on a lock.
 */
package app.tasks

import analytics.AnalyticsCollector
import analytics.PlaybackQueue
import dispatch.ViewHandler
import dispatch.ViewTarget
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import playback.PeriodHolder
import playback.PlaybackEngine
import playback.PlaybackInfo
import playback.PlaybackUpdate
import playback.Player
import playback.PlayerLock
import playback.PlaylistTimeline
import renderer.CaptureEvent
import source.PeriodKey
import timeline.MediaTimeline

@RunWith(RobolectricTestRunner::class)
class PlaybackTest {
    /** A playlist whose window i holds period "p<i>" at the given offset. */
    private fun playlist(vararg offsets: Long) =
        PlaylistTimeline(Array(offsets.size) { MediaTimeline(mapOf("p$it" to offsets[it])) })

    /**
     * Starts on a two-window playlist at period p0, position 0, with two empty period holders. Per
     * the tests below, each update lowers count by one (1 to 0, 2 to 1).
     */
    private fun engine(count: Int) = PlaybackEngine(
        PlaybackInfo(playlist(0, 0), PeriodKey("p0"), 0, 0),
        List(2) { PeriodHolder(MediaTimeline(emptyMap())) }
    ).apply { pendingOperationCount = count }

    private fun PlaybackEngine.update(seek: Boolean, info: PlaybackInfo) =
        TaskRunner(6, this, PlaybackUpdate(1, seek, 2000, info)).run()

    @Test
    fun seekToAnotherPeriodAddsItsOffsetInTheWindow() {
        val engine = engine(1)
        // p1 sits at offset 500_000 in the second window, so the expected position is 2_000_000 +
        // 500_000 = 2_500_000.
        val info = PlaybackInfo(playlist(0, 500_000), PeriodKey("p1"), 2_000_000, 2_000_000)
        engine.update(true, info)

        assertEquals(0, engine.pendingOperationCount)
        assertSame(info, engine.playbackInfo)
        assertEquals(listOf(true, 2_500_000L, 2000L, false), listOf(engine.positionChanged, engine.positionUs, engine.seekPositionMs, engine.seekPending))
        val windows = (info.timeline as PlaylistTimeline).windows.toList()
        // After the update, each period holder's mediaItem is expected to be the playlist window
        // at the same index.
        assertEquals(windows, engine.periodHolders.map { (it as PeriodHolder).mediaItem })
    }

    @Test
    fun seekIsKeptWhileOperationsRemainAndCountsOnlyWhenItMoved() {
        val engine = engine(2)
        val before = engine.playbackInfo
        // With two operations pending, this update only lowers the count to 1. The seek stays
        // pending at 2000 ms and playbackInfo is left as it was.
        engine.update(true, PlaybackInfo(playlist(0, 0), PeriodKey("p1"), 5, 5))
        assertEquals(listOf(1, 2000L, true), listOf(engine.pendingOperationCount, engine.seekPositionMs, engine.seekPending))
        assertSame(before, engine.playbackInfo)

        // The update that lands stays on the same period and position, so the seek moved nothing.
        engine.update(false, PlaybackInfo(playlist(0, 0), PeriodKey("p0"), 0, 0))
        // Besides positionChanged staying false, positionUs is expected to take this exact value
        // and the pending seek to clear.
        assertEquals(listOf(false, -9223372036854775807L, false), listOf(engine.positionChanged, engine.positionUs, engine.seekPending))
    }

    @Test
    fun emptyTimelineAndAdPeriodTakeThePositionAsItIs() {
        val engine = engine(1).apply { currentWindowIndex = 1; currentWindowPositionMs = 9 }
        // The timeline has no periods, so the window index drops to -1, the window position to 0,
        // and positionUs keeps 2_000_000 with no offset.
        engine.update(true, PlaybackInfo(MediaTimeline(emptyMap()), PeriodKey("p1"), 2_000_000, 0))
        assertEquals(listOf<Any>(-1, 0L, 2_000_000L), listOf(engine.currentWindowIndex, engine.currentWindowPositionMs, engine.positionUs))

        engine.pendingOperationCount = 1
        // This is the same playlist as the first test, but with the two-argument key the 500_000
        // offset is not added, so the position stays 2_000_000.
        engine.update(true, PlaybackInfo(playlist(0, 500_000), PeriodKey("p1", 0), 2_000_000, 0))
        assertEquals(2_000_000L, engine.positionUs)

        // One window for two period holders.
        engine.pendingOperationCount = 1
        // The playlist has a single window while the engine keeps two period holders, and the
        // update is expected to fail.
        assertThrows(IllegalStateException::class.java) { engine.update(false, PlaybackInfo(playlist(0), PeriodKey("p0"), 0, 0)) }
    }

    @Test
    fun analyticsEventWaitsForTheLockAndReachesTheListener() {
        val events = ArrayList<List<Any?>>()
        val queue = PlaybackQueue().apply { currentKey = PeriodKey("p0") }
        val target = object : ViewTarget {
            // Each event the collector reports is stored as its period key, id and kind.
            override val player = Player(AnalyticsCollector(queue) { t, id, m -> events.add(listOf(t.periodKey, id, m.kind)) })
            override fun onCaptureEvent(event: CaptureEvent) {}
        }
        val lock = PlayerLock()
        val thread = Thread(TaskRunner(7, ViewHandler(null, target), lock))
        // Holding the lock while the thread starts shows that the task blocks on it: after 100 ms
        // no event has arrived.
        synchronized(lock) {
            thread.start()
            Thread.sleep(100)
            assertTrue(events.isEmpty())
        }
        // Once the lock is released the event lands, keyed to the queue's current period p0.
        thread.join(5000)
        assertEquals(listOf(listOf(PeriodKey("p0"), 1013, 17)), events)
    }
}
