/*
 * Uploads a 20 000-byte temporary file through StreamingUploaderModule to the stub backend. The
 * tests check that the bytes arrive unchanged, that the promise resolves with the backend's reply,
 * and what it rejects with.
 */
package com.milanix

import com.facebook.react.bridge.ReadableMap
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class StreamingUploaderModuleTest {

    private val uploader = nativeModules()["StreamingUploader"] as StreamingUploaderModule
    private val file = File.createTempFile("clip", ".mp4").apply {
        // Each byte is the index times 7, cut to a byte, so a shifted or altered byte fails the
        // array comparison.
        writeBytes(ByteArray(20_000) { (it * 7).toByte() })
        deleteOnExit()
    }
    private lateinit var backend: HttpServer

    /**
     * await is needed because the module settles from a background task by way of the main looper.
     */
    private fun upload(path: String, mediaId: String, address: String) =
        TestPromise().also { uploader.uploadFile(path, mediaId, "video", "http://localhost:${backend.address.port}$address", it) }.await()

    @Before
    fun startTheBackend() {
        backend = Backend.start(0)
    }

    @After
    fun stopTheBackend() = backend.stop(0)

    @Test
    fun uploadFilePostsTheFileAndResolvesWithTheBackendsAnswer() {
        val promise = upload(file.path, "m1", "/upload")
        // The "result" entry holds the backend's body as it was sent. Here 20000 is the length of
        // the file part the stub received.
        assertEquals("""{"mediaId":"m1","type":"video","bytes":20000}""", (promise.value as ReadableMap).getString("result"))
        assertEquals("video", Backend.uploads["m1"]!!.type())
        assertArrayEquals(file.readBytes(), Backend.uploads["m1"]!!.bytes())

        upload("file://${file.path}", "m2", "/upload")
        assertArrayEquals(file.readBytes(), Backend.uploads["m2"]!!.bytes())
    }

    @Test
    fun uploadFileRejectsAMissingFileAndAnythingButCreated() {
        // A rejection joins the code UPLOAD_ERROR and the message with ": ".
        assertEquals("UPLOAD_ERROR: Error: File does not exist: /no/such/clip.mp4", upload("/no/such/clip.mp4", "m3", "/upload").rejection)
        // This context reads the body and then answers 404 with no body (length -1).
        backend.createContext("/missing") { it.requestBody.readAllBytes(); it.sendResponseHeaders(404, -1); it.close() }
        assertEquals("UPLOAD_ERROR: Server returned: 404", upload(file.path, "m4", "/missing").rejection)
    }
}
