/*
 * Tests log upload and other kind-0 dispatcher roles under Robolectric. A local HttpServer on a
 * free port answers each path with the status code it names, a Location and a gzipped wait,
 * keeping the last exchange and decoded body, so sendRequest's headers, JSON body and response
 * mapping are checked end to end. Further tests cover context-built holders, a one-way binder
 * call, a one-segment index and stream-map queries.
 */
package app.core

import android.graphics.ImageFormat.PRIVATE
import android.graphics.ImageFormat.YUV_420_888
import android.os.Binder
import android.os.Parcel
import android.util.Size
import backend.TransportBackend
import client.ApiClient
import client.ServiceProxy
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import encoding.EncoderConfig
import encoding.ObjectEncoder
import encoding.ValueEncoder
import holders.ContextHolder
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.URL
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream
import logs.LogBatch
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.StreamConfigurationMapBuilder
import ranges.UriRange
import requests.RequestData
import transport.HttpResponse
import transport.RequestHolder
import wrappers.TaskSource

@RunWith(RobolectricTestRunner::class)
class TransportTest {
    private lateinit var seen: HttpExchange
    private var body = ""

    // Answers /<code> with that code, a Location and a gzipped wait of 42.
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { x ->
            seen = x
            body = GZIPInputStream(x.requestBody).reader().readText()
            x.responseHeaders.apply { add("Location", "http://127.0.0.1/next"); add("Content-Encoding", "gzip") }
            // The path minus its slash is the code, so /302 answers 302; length 0 sends a chunked
            // body.
            x.sendResponseHeaders(x.requestURI.path.drop(1).toInt(), 0)
            GZIPOutputStream(x.responseBody).use { it.write("{\"nextRequestWaitMillis\":42}".toByteArray()) }
        }
        start()
    }

    @After
    fun stop() = server.stop(0)

    // LogBatch has an encoder of its own, Pair a value encoder.
    private val backend = TransportBackend(TaskDispatcher(0, EncoderConfig(
        mapOf(LogBatch::class.java to ObjectEncoder { v, c -> c.add("events", (v as LogBatch).events) }),
        mapOf(Pair::class.java to ValueEncoder { (it as Pair<*, *>).toList() }))), 5000)

    /**
     * The default batch holds 1 and the pair a to 2, which the Pair value encoder writes as a
     * list.
     */
    private fun send(path: String, key: String? = null, batch: Any = LogBatch(listOf(1, "a" to 2)),
        port: Int = server.address.port) =
        TaskDispatcher(0, backend).sendRequest(RequestHolder(URL("http://127.0.0.1:$port/$path"), key, batch))

    @Test
    fun sendPostsAndReadsTheWait() {
        // Only the 200 answer takes its wait, 42, from the gzipped JSON body.
        assertEquals(HttpResponse(200, null, 42), send("200", "k"))
        assertEquals(listOf("POST", "datatransport/2.3.3 android/", "gzip", "application/json", "gzip", "k"),
            listOf(seen.requestMethod) + listOf("User-Agent", "Content-Encoding", "Content-Type", "Accept-Encoding",
                "X-Goog-Api-Key").map { seen.requestHeaders.getFirst(it) })
        assertEquals("{\"events\":[1,[\"a\",2]]}", body)
    }

    // Redirect, other code, a type with no encoder, refused connection.
    @Test
    fun sendMapsOtherOutcomes() {
        // Other codes ignore the body's wait: 302 keeps the Location as redirect, 503 keeps
        // neither.
        assertEquals(HttpResponse(302, URL("http://127.0.0.1/next"), 0), send("302"))
        assertEquals(HttpResponse(503, null, 0), send("503"))
        // No key given, so the API key header is left out.
        assertNull(seen.requestHeaders.getFirst("X-Goog-Api-Key"))
        // Any has no encoder: the server would answer 200, yet the outcome is 400.
        assertEquals(HttpResponse(400, null, 0), send("200", batch = LogBatch(listOf(Any()))))
        // A port from a just-closed ServerSocket refuses the connection, reported as 500.
        assertEquals(HttpResponse(500, null, 0), send("200", port = ServerSocket(0).use { it.localPort }))
    }

    @Test
    fun getHoldsTheContextAndClocks() {
        val app = RuntimeEnvironment.getApplication()
        val holder = TaskDispatcher(0, ContextHolder(app)).get() as RequestHolder
        assertEquals(listOf(app, 8, 7, 23), holder.run { listOf(context, wallClock!!.kind, uptimeClock!!.kind, kind) })
    }

    @Test
    fun acceptMakesOneOneWayCall() {
        val calls = ArrayList<String>()
        val remote = object : Binder() {
            override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
                data.enforceInterface("svc")
                // Logs code, flags, the leading int, the payload string and the reply; add returns
                // true, marking the call handled.
                return calls.add("$code $flags ${data.readInt()} ${data.readString()} $reply")
            }
        }
        val source = TaskSource()
        TaskDispatcher(0, RequestData("hi")).accept(ApiClient(ServiceProxy("svc", remote)), source)
        // Code 1 with flags 1, the one-way flag, so no reply parcel comes; the int 1 precedes the
        // payload hi.
        assertEquals(listOf("1 1 1 hi null"), calls)
        // getNow(0) returns null rather than 0, so the source is already completed with null.
        assertNull(source.result.getNow(0))
    }

    @Test
    fun oneSegmentSpansThePeriod() {
        val range = UriRange("m")
        assertEquals(listOf(0L, 0L, 1L, 0L, 500L, true, range), TaskDispatcher(0, range).run {
            // One segment spans the whole 500 period, so time 300 still falls in segment 0, which
            // lasts 500.
            listOf(segmentAt(300, 500), firstSegment(), segmentCount(500), timeOf(0), durationOf(0, 500), isExplicit(),
                segmentUri(0))
        })
    }

    // Built maps hold no durations: an unknown size shows the map is asked.
    @Test
    fun streamMapQueries() {
        val size = Size(64, 48)
        val map = TaskDispatcher(0, StreamConfigurationMapBuilder.newBuilder().addOutputSize(YUV_420_888, size).build())
        assertArrayEquals(arrayOf(size), map.getOutputSizes(YUV_420_888))
        // PRIVATE is listed besides the one added format.
        assertArrayEquals(arrayOf<Int?>(PRIVATE, YUV_420_888), map.getOutputFormats())
        assertThrows(IllegalArgumentException::class.java) { map.getOutputMinFrameDuration(YUV_420_888, Size(1, 1)) }
        assertEquals(listOf(null, null, 0L), TaskDispatcher(0, null).run {
            // A null map yields null sizes and formats and 0 for a duration.
            listOf(getOutputSizes(YUV_420_888), getOutputFormats(), getOutputMinFrameDuration(YUV_420_888, size))
        })
    }
}
