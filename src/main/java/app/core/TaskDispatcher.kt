/*
 * Serves as one adapter object for many unrelated roles, chosen by the kind value and the object
 * kept in target: it feeds camera stream queries, image reader calls, future completion, camera
 * list updates, a status flow, a binder call, an HTTP upload and audio error events. Each method
 * casts target to the one type its role needs, so a method runs only on an instance built or
 * assigned for that role; otherwise the cast fails with a ClassCastException. Only attach,
 * handleError, handleUpdate and get branch on kind; target must be set, by a constructor or
 * setDelegate, before any role method runs.
 */
package app.core

import android.content.Context
import android.hardware.camera2.params.StreamConfigurationMap
import android.media.AudioAttributes
import android.os.Build
import android.os.IBinder
import android.os.Parcel
import android.util.Log
import android.util.Size
import android.view.Surface

import androidx.camera.camera2.compat.quirk.CloseCameraDeviceOnCameraGraphCloseQuirk
import androidx.camera.camera2.compat.quirk.SmallDisplaySizeQuirk
import androidx.lifecycle.c0_2

import attributes.AudioAttrs
import attributes.CapturePolicyHelper
import attributes.SpatializationHelper

import audio.AudioRenderer
import audio.EventRunnable

import backend.TransportBackend

import binder.ParcelHelper

import callbacks.Callback

import camera.CameraListListener
import camera.CameraPresenceProvider
import camera.ImageListener
import camera.ImageSource
import camera.TagSet

import chain.AsyncTransform
import chain.ChainedFuture
import chain.CombinedFuture
import chain.FutureUtils
import chain.ResultCallback

import client.ApiClient
import client.ServiceProxy

import clock.TimeSource

import consumers.ValueConsumer

import deferred.LazyValue

import details.ImageDetails

import encoding.EncoderConfig
import encoding.JsonWriterContext

import errors.EncodingException

import factory.InstanceFactory

import functions.Transform

import futures.CompleterResolver
import futures.ResultCompleter

import graph.CameraGraphConfig
import graph.DeviceQuirks

import handlers.StateErrors

import holders.ContextHolder

import images.CameraKey
import images.Image
import images.ListenerAdapter
import images.SizedImage

import info.ImageInfoWrapper

import initializers.Initializer

import inject.InstanceProvider

import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.URL
import java.net.UnknownHostException
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicInteger
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

import kotlinx.coroutines.flow.MutableStateFlow

import listeners.StateListener

import logs.HandlerTask
import logs.LogBatch

import platform.Logger
import platform.Version

import ranges.UriRange

import remote.RemoteAction

import requests.RequestData

import results.PendingResult

import segments.SegmentIndex

import status.IdleStatus
import status.LeveledStatus
import status.OpenStatus
import status.Status
import status.TerminalStatus

import text.StringUtil

import threads.ThreadConfig

import tracking.CameraTracker

import transport.HttpResponse
import transport.RequestHolder

import utils.CameraKeys
import utils.CameraLog
import utils.Checks
import utils.TransportLog

import wrappers.TaskSource
import wrappers.WrappedImageReader

/**
 * Implements many interfaces at once, but each instance serves only the ones matching what its
 * target holds; the remaining overrides would fail on their casts.
 */
class TaskDispatcher : CompleterResolver, AsyncTransform, ResultCallback, ImageSource, Callback,
    InstanceProvider, SegmentIndex, InstanceFactory, RemoteAction {
    /**
     * Fixed at construction; read again only by the branches in attach, handleError, handleUpdate
     * and get.
     */
    val kind: Int
    /**
     * Holds the role object every method casts to; it is public and writable, and setDelegate
     * fills it later when it starts out null.
     */
    var target: Any? = null

    constructor(kind: Int) {
        this.kind = kind
        // For example, kind 24 stores an AtomicInteger starting at 0, and kind 25 stores the
        // status flow starting at IdleStatus that updateState and peekState require; any other
        // kind, such as 0, gets a CameraTracker, which applyFlag needs.
        when (kind) {
            6 -> target = c0_2()
            // Kinds 19 and 20 keep whatever the quirk lookup returns for the given quirk class.
            19 -> target = DeviceQuirks.all().get(CloseCameraDeviceOnCameraGraphCloseQuirk::class.java)
            20 -> target = DeviceQuirks.all().get(SmallDisplaySizeQuirk::class.java)
            24 -> target = AtomicInteger(0)
            25 -> target = MutableStateFlow<Status>(IdleStatus)
            else -> {
                target = CameraTracker()
            }
        }
    }

    /**
     * The flag is not stored and target stays null; for kind 4 this leaves the empty delegate slot
     * that setDelegate fills and get reads.
     */
    constructor(kind: Int, flag: Boolean) {
        this.kind = kind
    }

    /**
     * Kind is fixed at 2 here, and target becomes the built AudioAttributes object.
     */
    constructor(attributes: AudioAttrs) {
        kind = 2
        val builder = AudioAttributes.Builder().setContentType(attributes.contentType).setFlags(attributes.flags)
            .setUsage(attributes.usage)
        val apiLevel = Version.apiLevel
        // Each option needs its own API level: a device on Q but below S_V2 gets the capture
        // policy but no spatialization behavior, and a device below Q gets neither.
        if (apiLevel >= Build.VERSION_CODES.Q) {
            CapturePolicyHelper.apply(builder, AudioAttributes.ALLOW_CAPTURE_BY_ALL)
        }
        if (apiLevel >= Build.VERSION_CODES.S_V2) {
            SpatializationHelper.apply(builder, AudioAttributes.SPATIALIZATION_BEHAVIOR_AUTO)
        }
        target = builder.build()
    }

    /**
     * Kind is fixed at 21; the LazyValue is given this instance, but no reference to it is kept.
     */
    constructor(config: CameraGraphConfig, threadConfig: ThreadConfig, stateListener: StateListener) {
        kind = 21
        target = config
        LazyValue(Initializer(14, this))
    }

    /**
     * General form that takes the role object directly, for example a StreamConfigurationMap, a
     * WrappedImageReader or a ResultCompleter.
     */
    constructor(kind: Int, target: Any?) {
        this.kind = kind
        this.target = target
    }

    /**
     * A null target yields null rather than throwing.
     */
    fun getOutputSizes(format: Int): Array<Size>? {
        return (target as StreamConfigurationMap?)?.getOutputSizes(format)
    }

    fun getOutputFormats(): Array<Int?>? {
        // Only NullPointerException and IllegalArgumentException from the map are logged and
        // turned into null; any other exception reaches the caller.
        val outputFormats = try {
            (target as StreamConfigurationMap?)?.outputFormats
        } catch (e: NullPointerException) {
            CameraLog.warnException(
                "StreamConfigurationMapCompatBaseImpl",
                "Failed to get output formats from StreamConfigurationMap",
                e
            )
            return null
        } catch (e: IllegalArgumentException) {
            CameraLog.warnException(
                "StreamConfigurationMapCompatBaseImpl",
                "Failed to get output formats from StreamConfigurationMap",
                e
            )
            return null
        }
        // Boxes the primitive array into a same-length copy, so formats [256, 35] become an
        // Array<Int?> holding 256 and 35; null formats give null.
        outputFormats?.let {
            val arr = arrayOfNulls<Int>(it.size)
            it.indices.forEach { index ->
                arr[index] = it[index]
            }
            return arr
        }
        return null
    }

    fun getOutputMinFrameDuration(format: Int, size: Size): Long {
        // A null target gives 0 rather than an exception.
        return (target as StreamConfigurationMap?)?.getOutputMinFrameDuration(format, size) ?: 0L
    }

    companion object {
        @JvmStatic
        fun wrapImage(image: Image?): SizedImage? {
            return image?.let {
                SizedImage(
                    it,
                    Size(it.getWidth(), it.getHeight()),
                    ImageInfoWrapper(ImageDetails(null, TagSet.EMPTY, it.getImageInfo().getTimestamp()))
                )
            }
        }

        // Sets the delegate once; a second assignment is an error.
        @JvmStatic
        fun setDelegate(dispatcher: TaskDispatcher, delegate: InstanceProvider) {
            // Assigns only while the slot is empty, so the first delegate wins; if target holds a
            // non-provider object, the cast itself throws.
            if (dispatcher.target as InstanceProvider? == null) {
                dispatcher.target = delegate
            } else {
                StateErrors.throwIllegalState()
            }
        }
    }

    /**
     * Segments form a single segment numbered 0 that starts at time 0 and spans the whole period;
     * the counts below are 1 whatever the arguments.
     */
    override fun segmentAt(time: Long, periodDuration: Long): Long {
        return 0L
    }

    override fun firstSegment(): Long {
        return 0L
    }

    override fun isExplicit(): Boolean {
        return true
    }

    override fun nextAvailableTime(periodDuration: Long, now: Long): Long {
        // Returns the same fixed constant for every input.
        return -9223372036854775807L
    }

    override fun firstAvailableSegment(periodDuration: Long, now: Long): Long {
        return 0L
    }

    override fun segmentCount(periodDuration: Long): Long {
        return 1L
    }

    override fun availableSegmentCount(periodDuration: Long, now: Long): Long {
        return 1L
    }

    override fun durationOf(segment: Long, periodDuration: Long): Long {
        // The single segment lasts the entire period, so a period of 10000 gives 10000.
        return periodDuration
    }

    override fun timeOf(segment: Long): Long {
        return 0L
    }

    override fun segmentUri(segment: Long): UriRange? {
        // Every segment number maps to the same UriRange held in target.
        return this.target as UriRange?
    }

    /**
     * The client must be an ApiClient and the completion a TaskSource; the casts fail otherwise.
     */
    override fun accept(client: Any?, completion: Any?) {
        val apiClient = client as ApiClient
        val taskSource = completion as TaskSource
        val proxy = apiClient.getService() as ServiceProxy
        val request = target as RequestData
        val parcel = Parcel.obtain()
        // The interface token goes first so the receiving side can check it before it reads the
        // request that follows.
        parcel.writeInterfaceToken(proxy.descriptor)
        ParcelHelper.writeParcelable(parcel, request)
        try {
            // A one-way call: no reply parcel is passed and the call does not wait for the remote
            // side.
            proxy.remote.transact(1, parcel, null, IBinder.FLAG_ONEWAY)
        } finally {
            // The parcel is recycled whether transact returns or throws.
            parcel.recycle()
        }
        // The null result is set only after transact returns; an exception from transact skips it.
        taskSource.setResult(null)
    }

    fun applyFlag(id: Int, enabled: Boolean) {
        // Passing false unmarks nothing; only true reaches the tracker.
        val tracker = target as CameraTracker
        if (enabled) {
            tracker.mark(id)
        }
    }

    @Throws(IOException::class)
    fun sendRequest(request: RequestHolder): HttpResponse {
        // Both the backend and the URL must be non-null; the !! operators below throw otherwise.
        val backend = this.target as TransportBackend?
        val url = request.url as URL?
        TransportLog.debug("CctTransportBackend", "Making request to: %s", url)
        // openConnection does not connect yet; the connection is made when the output stream is
        // requested inside the try below, which is where connect and DNS failures surface.
        val httpURLConnection: HttpURLConnection = url!!.openConnection() as HttpURLConnection
        // The connect timeout is a fixed 30000 ms (30 s), while the read timeout comes from the
        // backend.
        httpURLConnection.setConnectTimeout(30000)
        httpURLConnection.setReadTimeout(backend!!.readTimeout)
        httpURLConnection.setDoOutput(true)
        // Redirects are not followed, so 301, 302 and 307 reach the code below with their Location
        // header.
        httpURLConnection.setInstanceFollowRedirects(false)
        httpURLConnection.setRequestMethod("POST")
        httpURLConnection.setRequestProperty("User-Agent", "datatransport/2.3.3 android/")
        // The request body is gzip-compressed JSON, and the client also accepts a gzip-compressed
        // reply.
        httpURLConnection.setRequestProperty("Content-Encoding", "gzip")
        httpURLConnection.setRequestProperty("Content-Type", "application/json")
        httpURLConnection.setRequestProperty("Accept-Encoding", "gzip")
        // The key header is sent only when a key is present.
        val apiKey = request.apiKey as String?
        if (apiKey != null) {
            httpURLConnection.setRequestProperty("X-Goog-Api-Key", apiKey)
        }
        // Only failures while writing the request body are mapped to error responses.
        try {
            // The nested use blocks close the gzip stream before the connection stream, so the
            // gzip trailer is written before the body ends.
            httpURLConnection.getOutputStream().use { outputStream ->
                GZIPOutputStream(outputStream).use { gzipStream ->
                    val encoder = backend.encoder
                    val body = request.body as LogBatch
                    val config = encoder.target as EncoderConfig
                    val writerContext = JsonWriterContext(
                        BufferedWriter(OutputStreamWriter(gzipStream)),
                        config.objectEncoders,
                        config.valueEncoders,
                        config.fallbackEncoder,
                        config.ignoreNulls
                    )
                    // Write, finish, then flush: the flush pushes text held by the buffered writer
                    // into the gzip stream before use closes it.
                    writerContext.write(body)
                    writerContext.finish()
                    writerContext.jsonWriter.flush()
                }
            }
        } catch (e: ConnectException) {
            Log.e("TransportRuntime.CctTransportBackend", "Couldn't open connection, returning with 500", e)
            return HttpResponse(HttpURLConnection.HTTP_INTERNAL_ERROR, null, 0L)
        } catch (e: UnknownHostException) {
            Log.e("TransportRuntime.CctTransportBackend", "Couldn't open connection, returning with 500", e)
            return HttpResponse(HttpURLConnection.HTTP_INTERNAL_ERROR, null, 0L)
        } catch (e: EncodingException) {
            Log.e("TransportRuntime.CctTransportBackend", "Couldn't encode request, returning with 400", e)
            return HttpResponse(HttpURLConnection.HTTP_BAD_REQUEST, null, 0L)
        } catch (e: IOException) {
            Log.e("TransportRuntime.CctTransportBackend", "Couldn't encode request, returning with 400", e)
            return HttpResponse(HttpURLConnection.HTTP_BAD_REQUEST, null, 0L)
        }
        // getResponseCode is outside the try, so an IOException while reading the status reaches
        // the caller, as the @Throws declares.
        val responseCode = httpURLConnection.getResponseCode()
        Log.i(
            "TransportRuntime.CctTransportBackend",
            StringUtil.withPrefix(responseCode, "Status Code: ")
        )
        Log.i(
            "TransportRuntime.CctTransportBackend",
            "Content-Type: " + httpURLConnection.getHeaderField("Content-Type")
        )
        Log.i(
            "TransportRuntime.CctTransportBackend",
            "Content-Encoding: " + httpURLConnection.getHeaderField("Content-Encoding")
        )
        if (responseCode == 302 || responseCode == 301 || responseCode == 307) {
            // A redirect returns its code and the Location header as a URL, with a wait of 0.
            return HttpResponse(
                responseCode,
                URL(httpURLConnection.getHeaderField("Location")),
                0L
            )
        }
        // Any other code besides 200, such as 201 or 404, returns just the code, no URL and a wait
        // of 0.
        if (responseCode != HttpURLConnection.HTTP_OK) {
            return HttpResponse(responseCode, null, 0L)
        }
        return httpURLConnection.getInputStream().use { inputStream ->
            val stream = if ("gzip" == httpURLConnection.getHeaderField("Content-Encoding")) {
                GZIPInputStream(inputStream)
            } else {
                inputStream
            }
            // Both the raw and the decompressing stream are closed; only waitMillis from the
            // parsed reply goes into the response.
            stream.use {
                HttpResponse(
                    responseCode,
                    null,
                    HandlerTask.parse(BufferedReader(InputStreamReader(it))).waitMillis
                )
            }
        }
    }

    override fun setListener(
        listener: ImageListener,
        executor: Executor
    ) {
        // The caller's listener is wrapped in a ListenerAdapter built with this instance, so
        // callbacks pass through the adapter; the ImageSource methods below forward to the
        // WrappedImageReader in target.
        return (target as WrappedImageReader).setListener(ListenerAdapter(4, this, listener), executor)
    }

    override fun getWidth(): Int {
        return (target as WrappedImageReader).getWidth()
    }

    override fun getHeight(): Int {
        return (target as WrappedImageReader).getHeight()
    }

    override fun getImageFormat(): Int {
        return (target as WrappedImageReader).getImageFormat()
    }

    override fun getMaxImages(): Int {
        return (target as WrappedImageReader).getMaxImages()
    }

    override fun getSurface(): Surface? {
        return (target as WrappedImageReader).getSurface()
    }

    override fun acquireLatestImage(): Image? {
        // Acquired images are wrapped by wrapImage; when the reader has no image, null is passed
        // through.
        return wrapImage((target as WrappedImageReader).acquireLatestImage())
    }

    override fun acquireNextImage(): Image? {
        return wrapImage((target as WrappedImageReader).acquireNextImage())
    }

    override fun clearListener() {
        return (target as WrappedImageReader).clearListener()
    }

    override fun close() {
        return (target as WrappedImageReader).close()
    }

    override fun attach(completer: ResultCompleter): Any? {
        val label: String
        // Kind 12 attaches to a ChainedFuture; every other kind treats target as a CombinedFuture.
        when (kind) {
            12 -> {
                val chain = target as ChainedFuture

                // The result can only set once!
                Checks.checkState("The result can only set once!", chain.completer == null)

                chain.completer = completer
                // The chain label uses the chain's own toString, while the list label uses this
                // dispatcher's.
                label = "FutureChain[$chain]"
            }

            else -> {
                val combined = target as CombinedFuture

                // The result can only set once!
                Checks.checkState("The result can only set once!", combined.completer == null)

                combined.completer = completer
                label = "ListFuture[$this]"
            }
        }
        return label
    }

    override fun onSuccess(result: Any?) {
        val completer = target as ResultCompleter
        try {
            // If set itself throws, that throwable goes to setException instead of reaching the
            // caller of onSuccess.
            completer.set(result)
        } catch (e: Throwable) {
            completer.setException(e)
        }
    }

    override fun onFailure(error: Throwable) {
        (target as ResultCompleter).setException(error)
    }

    override fun apply(input: Any?): PendingResult? {
        val transform = target as Transform
        // The transform runs synchronously on the calling thread; if it throws, the exception
        // leaves apply instead of landing in a result.
        return FutureUtils.completed(transform.transform(input))
    }

    fun handleError(error: Throwable) {
        when (kind) {
            // For kind 5, an error triggers a refresh only while the provider is active and has a
            // refresh trigger; an inactive provider drops the error without logging. Other kinds
            // only log it.
            5 -> {
                val provider = target as CameraPresenceProvider
                if (provider.active.get()) {
                    CameraLog.error(
                        "CameraPresencePrvdr",
                        "Error from source camera presence observable. Triggering refresh.",
                        error
                    )
                    val refresher = provider.refreshTrigger
                    if (refresher != null) {
                        refresher.trigger()
                    }
                }
            }
            else -> {
                CameraLog.error("ObserverToConsumerAdapter", "Unexpected error in Observable", error)
            }
        }
    }

    fun handleUpdate(value: Any?) {
        when (kind) {
            5 -> {
                val cameras = value as List<CameraKey>?
                if ((target as CameraPresenceProvider).active.get()) {
                    val provider = target as CameraPresenceProvider
                    val factory = provider.cameraFactory
                    if (factory != null) {
                        val store = provider.cameraStore
                        if (store != null) {
                            val tracker = provider.tracker
                            if (tracker != null) {
                                // A null list counts as empty, which asks for every current camera
                                // to be removed.
                                val incomingCameraList = cameras?.map { it.cameraId() } ?: emptyList()

                                // Pre-determine if this is a safe removal before updating the factory.
                                try {
                                    val oldAdapters = provider.currentCameras
                                    // A closed factory predicts no cameras, so every current
                                    // camera counts as a requested removal. For example, current
                                    // {A, B} with predicted {B} gives removals {A}; if the tracker
                                    // rejects that, the whole update stops before the factory
                                    // changes.
                                    val newAdapters = if (factory.closed.get()) {
                                        emptyList()
                                    } else {
                                        factory.previewIds(incomingCameraList).toList()
                                    }
                                    val newAdaptersWrapped =
                                        newAdapters.map { id -> CameraKeys.create(id, null, null) }
                                    val requestedRemovals = oldAdapters.toSet() - newAdaptersWrapped.toSet()
                                    if (requestedRemovals.isNotEmpty() &&
                                        tracker.rejectsRemoval(store.getCameras(), requestedRemovals)
                                    ) {
                                        CameraLog.warn("CameraPresencePrvdr", "Camera removal update invalid. Aborting.")
                                        return
                                    }
                                } catch (e: Exception) {
                                    // A failure while predicting is not fatal; the update proceeds
                                    // without the removal check.
                                    CameraLog.warnException(
                                        "CameraPresencePrvdr",
                                        "Failed to interrogate camera factory. Falling back to full update.",
                                        e
                                    )
                                }

                                try {
                                    // If the factory update fails, the method returns with the
                                    // provider state unchanged.
                                    factory.updateCameras(incomingCameraList)
                                } catch (e: Exception) {
                                    CameraLog.warnException(
                                        "CameraPresencePrvdr",
                                        "CameraFactory failed to update. The camera list may be stale until the next update.",
                                        e
                                    )
                                    return
                                }

                                // The list read back from the factory after its update, not the
                                // incoming list, is what gets published.
                                val newAdapters = factory.getCameraIds().map { id -> CameraKeys.create(id, null, null) }
                                if (newAdapters != provider.currentCameras) {
                                    val oldAdapters = provider.currentCameras.toList()
                                    if (newAdapters != oldAdapters) {
                                        // Pending retries are cancelled under the provider lock;
                                        // cancel(false) lets a retry that is already running
                                        // finish.
                                        synchronized(provider.lock) {
                                            if (provider.retryFuture != null) {
                                                CameraLog.debug(
                                                    "CameraPresencePrvdr",
                                                    "Camera list updated. Cancelling any pending retries."
                                                )
                                                provider.retryFuture!!.cancel(false)
                                                provider.retryFuture = null
                                            }
                                        }

                                        // For old [A, B] and new [B, C], added is {C} and removed
                                        // is {A}. The order is: remove callbacks, repository,
                                        // listeners, currentCameras, add callbacks, then
                                        // notifyChanged.
                                        val oldSet = oldAdapters.toSet()
                                        val newSet = newAdapters.toSet()
                                        val addedAdapters = newSet - oldSet
                                        val removedAdapters = oldSet - newSet
                                        // These lists record what has completed, so a rollback
                                        // undoes only those steps.
                                        val updatedListeners = ArrayList<CameraListListener>()
                                        val removedDone = ArrayList<CameraKey>()
                                        val addedDone = ArrayList<CameraKey>()
                                        val newPublicList = newAdapters.map { it.cameraId() }

                                        try {
                                            for (removed in removedAdapters) {
                                                provider.onCameraRemoved(removed.cameraId())
                                                removedDone.add(removed)
                                            }
                                            val repository = provider.cameraStore
                                            if (repository != null) {
                                                CameraLog.debug("CameraPresencePrvdr", "Updating CameraRepository...")
                                                repository.onCamerasUpdated(newPublicList)
                                                updatedListeners.add(repository)
                                                CameraLog.debug(
                                                    "CameraPresencePrvdr",
                                                    "CameraRepository updated successfully."
                                                )
                                            }
                                            if (!provider.listeners.isEmpty()) {
                                                CameraLog.debug(
                                                    "CameraPresencePrvdr",
                                                    "Updating " + provider.listeners.size + " dependent listeners..."
                                                )
                                                for (listener in provider.listeners) {
                                                    listener.onCamerasUpdated(newPublicList)
                                                    updatedListeners.add(listener)
                                                }
                                            }
                                            // currentCameras is switched before the add callbacks
                                            // run.
                                            provider.currentCameras = newAdapters
                                            for (added in addedAdapters) {
                                                provider.onCameraAdded(added.cameraId())
                                                addedDone.add(added)
                                            }
                                            provider.notifyChanged(addedAdapters, removedAdapters)
                                        } catch (e: Exception) {
                                            CameraLog.error(
                                                "CameraPresencePrvdr",
                                                "A core module failed to update. Rolling back changes.",
                                                e
                                            )
                                            // Listeners get the pre-update id list back.
                                            val oldPublicList = oldAdapters.map { it.cameraId() }
                                            // Restore the listeners in reverse order of their update.
                                            for (listener in updatedListeners.asReversed()) {
                                                try {
                                                    listener.onCamerasUpdated(oldPublicList)
                                                } catch (rollbackEx: Exception) {
                                                    CameraLog.error(
                                                        "CameraPresencePrvdr",
                                                        "Failed to rollback listener: $listener",
                                                        rollbackEx
                                                    )
                                                }
                                            }
                                            // The snapshot taken before the update is restored as
                                            // the current list.
                                            provider.currentCameras = oldAdapters
                                            // The add and remove callbacks that ran are replayed
                                            // inverted: removed cameras are re-added and added
                                            // ones removed.
                                            for (removed in removedDone) {
                                                provider.onCameraAdded(removed.cameraId())
                                            }
                                            for (added in addedDone) {
                                                provider.onCameraRemoved(added.cameraId())
                                            }
                                            // After rollback the exception is swallowed and no
                                            // change notification is sent.
                                            return
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            else -> {
                (target as ValueConsumer).accept(value)
            }
        }
    }

    fun updateState(status: Status) {
        // A compare-and-set loop: if another thread changes the value between the read and
        // compareAndSet, the loop recomputes from the new value. For example, a LeveledStatus of
        // level 2 is replaced by level 3 but kept when the new level is 2 or lower.
        val obs = target as MutableStateFlow<Status>
        do {
            val prev = obs.value
            val next = when (prev) {
                // Open and idle states are always replaced
                is OpenStatus, IdleStatus -> status
                // Only replaced by a state with a higher level
                is LeveledStatus -> if (status.level > prev.level) status else prev
                // Terminal states are never replaced
                is TerminalStatus -> prev
                else -> throw NoWhenBranchMatchedException()
            }
        } while (!obs.compareAndSet(prev, next))
    }

    fun peekState(): Status {
        // Reads the current status without changing it.
        return (target as MutableStateFlow<Status>).value
    }

    override fun get(): Any? {
        return when (kind) {
            4 -> {
                // Kind 4 forwards to the delegate set by setDelegate; with no delegate yet, it
                // raises the illegal-state error.
                val delegate = target as InstanceProvider?
                if (delegate != null) {
                    delegate.get()
                } else {
                    StateErrors.throwIllegalState()
                    null
                }
            }

            else -> {
                // Other kinds build a new RequestHolder from the held context on every call.
                val context = (target as ContextHolder).context as Context
                RequestHolder(context, TimeSource(8), TimeSource(7), 23)
            }
        }
    }

    fun onAudioSinkError(error: Exception) {
        // The error is always logged, but it is posted to listeners only when the dispatcher has a
        // handler.
        Logger.logError("MediaCodecAudioRenderer", "Audio sink error", error)
        val dispatcher = (target as AudioRenderer).eventDispatcher
        val handler = dispatcher.handler
        if (handler != null) {
            // The event runnable runs later on the handler's thread, not on the caller's.
            handler.post(EventRunnable(dispatcher, error, 4))
        }
    }
}
