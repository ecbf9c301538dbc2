package app.tasks

import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraCaptureSession
import android.media.MediaFormat
import android.net.Uri
import android.view.Surface
import app.core.TaskDispatcher
import analytics.EventMessage
import callback.Callback
import camera.FrameResult
import camera.Listener
import camera.Notifier
import camera.OutputSurfaceRequest
import camera.SurfaceOutputEvent
import capture.CameraCallbacks
import capture.CaptureJob
import capturesession.CaptureSessionCallback
import concurrent.ThreadGuard
import dispatch.ViewHandler
import encoding.Encoder
import encoding.QueuedTask
import encoding.TaskQueue
import events.SessionEvent
import function.ValueConsumer
import gl.SurfaceUtils
import images.CachedImage
import io.flutter.plugin.common.MethodChannel
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicReference
import kotlin.jvm.internal.Ref
import listeners.IndexedListener
import loader.ImageLoader
import loader.LoadRequest
import loader.LoaderCache
import maps.MapBuilder
import model.ScannerState
import playback.PeriodHolder
import playback.PlaybackEngine
import playback.PlaybackInfo
import playback.PlaybackUpdate
import playback.PlayerLock
import playback.PlaylistTimeline
import preview.PreviewCallback
import preview.PreviewHolder
import recorder.RecorderState
import recording.Recorder
import recording.RecordingSession
import renderer.CameraHost
import renderer.CaptureEvent
import renderer.HandlerTask
import sessions.Session
import sessions.SessionManager
import sessions.SessionUtils
import setup.RecordingSetup
import source.PeriodKey
import surface.SurfaceCallback
import surface.SurfaceProvider
import surface.SurfaceWrapper
import timeline.MediaTimeline
import timeline.PeriodInfo
import tuple.Tuple
import util.Checks
import util.ValueProvider
import work.SafeTask

/**
 * Runs one of several small jobs, picked by [kind], on the two given objects.
 */
class TaskRunner(
    val kind: Int,
    val first: Any?,
    val second: Any?,
) : Runnable {
    /**
     * Each branch picks the job by kind and casts first and second to the types that job expects,
     * so passing objects of other types makes the cast throw ClassCastException; any kind other
     * than 0 through 22, negative values included, falls through to the recording job at the end.
     */
    override fun run() {
        when (kind) {
            0 -> {
                val result = first as MethodChannel.Result
                val state = second as ScannerState

                // Kind 0 answers the Flutter call once with a map of the scanner state, in which
                // size is itself a nested map holding width and height.
                result.success(
                    MapBuilder.fromPairs(
                        Tuple("textureId", state.textureId),
                        Tuple(
                            "size",
                            MapBuilder.fromPairs(
                                Tuple("width", state.width),
                                Tuple("height", state.height),
                            )
                        ),
                        Tuple("naturalDeviceOrientation", state.naturalDeviceOrientation),
                        Tuple("handlesCropAndRotation", state.handlesCropAndRotation),
                        Tuple("sensorOrientation", state.sensorOrientation),
                        Tuple("currentTorchState", state.currentTorchState),
                        Tuple("numberOfCameras", state.numberOfCameras),
                        Tuple("cameraDirection", state.cameraDirection),
                    )
                )
            }

            1 -> {
                val scanner = first as Scanner
                val barcodes = second as List<*>

                // Kind 1 completes the scanner's pending result with a map whose name is "barcode"
                // and whose data is the list; the safe call does nothing when no result is
                // pending.
                scanner.pendingResult?.success(
                    MapBuilder.fromPairs(
                        Tuple("name", "barcode"),
                        Tuple("data", barcodes),
                    )
                )

                // Clearing the result means each pending call is answered at most once, and a
                // later batch of barcodes finds null and is dropped.
                scanner.pendingResult = null
            }

            2 -> {
                val scanner = first as Scanner
                val message = second as String

                // Kind 2 reports the message as an error with a fixed code and no details, then
                // clears the pending result in the same way as kind 1.
                scanner.pendingResult?.error("MOBILE_SCANNER_BARCODE_ERROR", message, null)

                scanner.pendingResult = null
            }

            3 -> {
                val provider = first as ValueProvider
                val callback = second as Callback

                // Kind 3 reads the provider's value on the thread running this task and hands it
                // straight to the callback.
                callback.accept(provider.get())
            }

            4 -> {
                val task = first as SafeTask
                val latch = second as CountDownLatch

                // Kind 4 counts the latch down in finally, so a thread waiting on it is released
                // even when the task throws; the exception still leaves run.
                try {
                    task.run()
                } finally {
                    latch.countDown()
                }
            }

            // Kind 5 hands the frame result to the consumer.
            5 -> (first as ValueConsumer).accept(second as FrameResult)

            6 -> {
                val engine = first as PlaybackEngine
                val update = second as PlaybackUpdate

                // Kind 6 subtracts each update's delta from the engine's pending count and applies
                // the info only when the count reaches zero; with a count of 2 and two updates of
                // delta 1, the first update only records any seek and the second applies its info.
                engine.pendingOperationCount -= update.delta

                val remaining = engine.pendingOperationCount

                // A seek seen in any update of the batch is remembered, and the position from the
                // last one wins.
                if (update.hasSeek) {
                    engine.seekPositionMs = update.seekPositionMs
                    engine.seekPending = true
                }

                if (remaining == 0) {
                    val info = update.info as PlaybackInfo
                    val timeline = info.timeline

                    // Going from a non-empty to an empty timeline resets the window index to -1
                    // and the window position to 0.
                    if (!engine.playbackInfo.timeline.isEmpty() && timeline.isEmpty()) {
                        engine.currentWindowIndex = -1
                        engine.currentWindowPositionMs = 0L
                    }

                    if (!timeline.isEmpty()) {
                        val windows = (timeline as PlaylistTimeline).windows

                        val windowList = windows.asList()

                        // The timeline must have exactly one window per period holder, because
                        // holder i is given window i.
                        Checks.check(windowList.size == engine.periodHolders.size)

                        for (i in 0 until windowList.size) {
                            (engine.periodHolders[i] as PeriodHolder).mediaItem = windowList[i] as MediaTimeline
                        }
                    }

                    // A pending seek only counts when it moved to another period or position.
                    val positionChanged = engine.seekPending &&
                        !(info.periodId.equals(engine.playbackInfo.periodId) && info.positionUs == engine.playbackInfo.contentPositionUs)

                    // -9223372036854775807 marks an unset time.
                    val positionUs = if (positionChanged) {
                        // For a non-ad period on a non-empty timeline, the lookup fills
                        // engine.periodInfo in place and its offset is added; for example,
                        // position 2000000 with offset 500000 gives 2500000.
                        if (!timeline.isEmpty() && !info.periodId.isAd()) {
                            val periodId: PeriodKey = info.periodId
                            val period: PeriodInfo = engine.periodInfo

                            timeline.getPeriodByUid(periodId.periodUid, period)

                            info.positionUs + period.offsetUs
                        } else info.positionUs
                    } else -9223372036854775807L

                    // The seek flag is cleared here, so the next batch starts without a seek
                    // unless one of its updates carries one.
                    engine.seekPending = false

                    // positionChanged tells the engine whether the seek counts, and positionUs
                    // carries the adjusted time or the unset marker.
                    engine.updatePlaybackInfo(info, 1, positionChanged, engine.seekPositionMs, positionUs, -1, false)
                }
            }

            7 -> {
                val viewHandler = first as ViewHandler
                val lock = second as PlayerLock

                // Waits until no other thread holds the lock.
                synchronized(lock) {
                }

                // Once the lock has been passed, the collector dispatches event code 1013 with an
                // EventMessage, timed for the queue's current key.
                val viewTarget = viewHandler.target
                val collector = viewTarget.player.analyticsCollector

                collector.dispatch(
                    collector.eventTimeFor(collector.queue.currentKey as PeriodKey),
                    1013,
                    EventMessage(17)
                )
            }

            8 -> {
                val dispatcher = first as TaskDispatcher
                val event = second as CaptureEvent

                // Kind 8 does not handle the event on this thread; it posts a HandlerTask to the
                // camera host's handler, and if that handler is null the event is dropped.
                val viewHandler = (dispatcher.target as CameraHost).viewHandler
                val handler = viewHandler.handler

                handler?.post(HandlerTask(viewHandler, event, 2))
            }

            // Kind 9 forwards the event to the session manager.
            9 -> (first as SessionManager).onSessionEvent(second as SessionEvent)

            10 -> {
                val captureCallback = first as CaptureSessionCallback
                val session = second as CameraCaptureSession

                // Kind 10 reports the capture sequence on this session as aborted to the wrapped
                // callback, using -1 as the sequence id.
                captureCallback.callback.onCaptureSequenceAborted(session, -1)
            }

            // Kind 11 hands the capture job to the camera callbacks.
            11 -> (first as CameraCallbacks).handleRequest(second as CaptureJob)

            12 -> {
                val surface = first as Surface
                val surfaceTexture = second as SurfaceTexture

                // Kind 12 releases the surface first and then the SurfaceTexture it was built on.
                surface.release()
                surfaceTexture.release()
            }

            13 -> {
                val guard = first as ThreadGuard
                val task = second as Runnable
                val flag = guard.threadFlag

                // Kind 13 sets the guard's flag only while the task runs; removing it in finally
                // clears it even when the task throws.
                flag.set(true)

                try {
                    task.run()
                } finally {
                    flag.remove()
                }
            }

            14 -> {
                val provider = first as SurfaceProvider
                val wrapper = second as SurfaceWrapper
                // Kind 14 obtains the wrapper's surface with a listener built with index 2,
                // registers that surface as a renderer output, and stores it under the wrapper so
                // it can be looked up later.
                val surface = wrapper.getSurface(provider.executor, IndexedListener(2, provider, wrapper))

                provider.renderer.registerOutputSurface(surface)
                provider.surfaces.put(wrapper, surface)
            }

            15 -> {
                val provider = first as SurfaceProvider
                val request = second as OutputSurfaceRequest

                // Kind 15 counts one more provided surface, makes the renderer's GL context
                // current, and wraps the renderer's texture in a SurfaceTexture sized to the
                // requested resolution.
                provider.frameCount++

                val renderer = provider.renderer
                val glContext = renderer.glContext

                SurfaceUtils.makeCurrent(glContext, true)
                SurfaceUtils.release(renderer.glThread)

                val surfaceTexture = SurfaceTexture(renderer.textureName)
                surfaceTexture.setDefaultBufferSize(
                    request.resolution.width,
                    request.resolution.height
                )

                val surface = Surface(surfaceTexture)
                val executor = provider.executor
                val listener = Listener(7, provider, request)
                // The listener is installed and pendingFrame is read inside one lock on the
                // request, so the value read matches the moment the listener was set; a frame
                // already pending is then forwarded to that listener on the executor.
                val pending = synchronized(request.lock) {
                    request.transformationListener = listener
                    request.listenerExecutor = executor

                    request.pendingFrame
                }

                if (pending != null) {
                    executor.execute(Notifier(listener, pending, 0))
                }

                // The surface goes to the requester together with a SurfaceCallback that holds
                // both the texture and the surface, and new frames are then reported to the
                // provider on its handler.
                request.provideSurface(surface, provider.executor, SurfaceCallback(provider, request, surfaceTexture, surface))
                surfaceTexture.setOnFrameAvailableListener(provider, provider.handler)
            }

            16 -> {
                val wrapper = first as SurfaceWrapper

                ((second as AtomicReference<*>).get() as ValueConsumer).accept(SurfaceOutputEvent(wrapper))
            }

            17 -> {
                val holder = first as PreviewHolder
                val request = second as OutputSurfaceRequest

                // Kind 17 works like kind 15 but builds the SurfaceTexture on the front or back
                // texture name, depending on request.isFront.
                holder.frameCount++

                val renderer = holder.renderer
                val isFront = request.isFront
                val resolution = request.resolution
                val glContext = renderer.glContext

                SurfaceUtils.makeCurrent(glContext, true)
                SurfaceUtils.release(renderer.glThread)

                val surfaceTexture = SurfaceTexture(
                    if (isFront) {
                        renderer.frontTextureName
                    } else {
                        renderer.backTextureName
                    }
                )
                surfaceTexture.setDefaultBufferSize(resolution.width, resolution.height)

                val surface = Surface(surfaceTexture)

                request.provideSurface(surface, holder.executor, PreviewCallback(holder, surfaceTexture, surface))

                // Both textures are stored on the holder, but only the back texture gets a
                // frame-available listener.
                if (isFront) {
                    holder.frontTexture = surfaceTexture
                } else {
                    holder.backTexture = surfaceTexture
                    surfaceTexture.setOnFrameAvailableListener(holder, holder.handler)
                }
            }

            18 -> {
                val holder = first as PreviewHolder
                val wrapper = second as SurfaceWrapper
                // Kind 18 matches kind 14, but the listener is built with index 3 and the surface
                // is stored in the holder's map.
                val surface = wrapper.getSurface(holder.executor, IndexedListener(3, holder, wrapper))

                holder.renderer.registerOutputSurface(surface)
                holder.surfaces.put(wrapper, surface)
            }

            19 -> {
                val loader = first as ImageLoader
                val request = second as LoadRequest
                val session = loader.session
                val uri = request.uri

                ((session.cache as LoaderCache).store.images.get(uri) as CachedImage).refresh(true)
            }

            20 -> {
                val queue = first as TaskQueue
                val task = second as QueuedTask

                // Kind 20 always enqueues the task, but it flushes the queue only when the state
                // is zero or more; otherwise the task waits in the list.
                queue.tasks.add(task)

                if (queue.state >= 0) {
                    queue.flush()
                }
            }

            21 -> {
                val image = first as CachedImage
                val uri = second as Uri

                // Kind 21 clears the loading flag before it starts the load of the uri.
                image.loading = false

                image.load(uri)
            }

            22 -> {
                val firstRef = first as Ref.ObjectRef<*>
                val secondRef = second as Ref.ObjectRef<*>

                // Kind 22 releases the session held by each reference, the first one and then the
                // second.
                SessionUtils.release(firstRef.element as Session)
                SessionUtils.release(secondRef.element as Session)
            }

            else -> {
                val recorder = first as Recorder
                val latch = second as CountDownLatch
                var session: RecordingSession? = null
                var encoder: Encoder? = null

                try {
                    // The recording job builds the encoder and format, opens an audio session, and
                    // starts recording before it starts the encoder; only then is the session
                    // published on the recorder and onStarted called.
                    val setup = RecordingSetup.create(recorder.audioSource, recorder)
                    val createdEncoder = setup.first as Encoder
                    val format = setup.second as MediaFormat

                    // The encoder is handed to cleanup as soon as it exists, so it is released
                    // even if recording fails to start.
                    encoder = createdEncoder

                    session = RecordingSession(recorder.audioSource, format)

                    session.audioRecord.startRecording()

                    createdEncoder.start()

                    recorder.session = session

                    recorder.onStarted()
                    // Counting down here wakes the waiting caller as soon as recording has
                    // started; on failure, only the count in finally releases it.
                    latch.countDown()

                    // While recording, chunks are read and written to the encoder unless a resume
                    // is pending and the recorder is paused; in that case the state is set to
                    // PAUSE and the thread blocks on resumeSignal until it is released.
                    while (recorder.isRecording()) {
                        if (recorder.pendingResume == null || !recorder.paused.get()) {
                            val chunk = session.readChunk()

                            // An empty chunk is skipped, so the encoder never receives zero-length
                            // writes.
                            if (chunk.isEmpty()) continue

                            createdEncoder.write(chunk)

                            continue
                        }

                        recorder.listener.stateSink.setState(RecorderState.PAUSE)
                        recorder.resumeSignal.acquire()
                    }
                } catch (e: Exception) {
                    // Failures go to the listener instead of leaving run.
                    recorder.listener.onError(e)
                } finally {
                    // The finally block releases any waiter, clears the session, and passes
                    // cleanup whatever was created; the session or encoder can still be null if
                    // setup failed before they existed.
                    latch.countDown()

                    recorder.session = null

                    recorder.cleanup(session, encoder)
                }
            }
        }
    }
}
