/*
 * Checks the URLs that VideoAuthModule builds. Each call resolves before returning, with a map
 * whose "success" and "url" entries url() reads.
 */
package com.milanix

import android.net.Uri
import com.facebook.react.bridge.ReadableMap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VideoAuthModuleTest {

    private val videoAuth = nativeModules()["VideoAuth"] as VideoAuthModule

    private fun url(promise: TestPromise): String {
        val result = promise.value as ReadableMap
        assertTrue(result.getBoolean("success"))
        return result.getString("url")!!
    }

    @Test
    fun generateSignedUrlAddsTheBase64CredentialsAsAuth() {
        val plain = TestPromise().also { videoAuth.generateSignedUrl("http://v.test/a.mp4", "ann", "pw", it) }
        assertEquals("http://v.test/a.mp4?auth=YW5uOnB3", url(plain))
        val withQuery = TestPromise().also { videoAuth.generateSignedUrl("http://v.test/a.mp4?q=1", "ann", "pw", it) }
        // The auth parameter is joined with "?" when the URL has no query and with "&" when it has
        // one.
        assertEquals("http://v.test/a.mp4?q=1&auth=YW5uOnB3", url(withQuery))
        val plus = TestPromise().also { videoAuth.generateSignedUrl("http://v.test/a.mp4", "ann", "pass~1", it) }
        // This password gives an encoding with "+" and "=", so the test compares the decoded query
        // parameter rather than the raw URL.
        assertEquals("YW5uOnBhc3N+MQ==", Uri.parse(url(plus)).getQueryParameter("auth"))
    }

    @Test
    fun generateUrlWithKeyAddsTheApplicationKey() {
        val promise = TestPromise().also { videoAuth.generateUrlWithKey("http://v.test/a.mp4", "k1", it) }
        // The key goes in as given, under "applicationkey".
        assertEquals("http://v.test/a.mp4?applicationkey=k1", url(promise))
    }

    @Test
    fun addToPromiseResolvesTrue() {
        assertEquals(true, TestPromise().also(videoAuth::addToPromise).value)
    }
}
