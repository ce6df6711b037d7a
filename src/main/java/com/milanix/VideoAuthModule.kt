/*
 * Builds video URLs that carry access data in an added query parameter and returns them to
 * JavaScript through Promises. Each method resolves a map holding the URL and a success flag, or
 * rejects with SIGN_ERROR and the exception message. The methods share no state.
 */
package com.milanix

import android.net.Uri

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

class VideoAuthModule(private val context: ReactApplicationContext) :
    ReactContextBaseJavaModule(context) {
        @ReactMethod
    fun addToPromise(promise: Promise) {
        // Always resolves the promise with true
        promise.resolve(true)
    }


    override fun getName(): String {
        // JavaScript looks the module up under this name.
        return "VideoAuth"
    }

    @ReactMethod
    fun generateSignedUrl(
        videoUrl: String,
        username: String,
        password: String,
        promise: Promise
    ) {
        try {
            // Base64-encode "username:password"
            val credentials = "$username:$password"
            // NO_WRAP keeps the text on one line, and Uri.encode then escapes "+", "/" and "=".
            // For example, "a:b" becomes "YTpi".
            val encoded = android.util.Base64.encodeToString(
                credentials.toByteArray(),
                android.util.Base64.NO_WRAP
            )

            // Add auth as query parameter
            val separator = if (videoUrl.contains("?")) "&" else "?"
            val signedUrl = "$videoUrl${separator}auth=${Uri.encode(encoded)}"

            val result = Arguments.createMap().apply {
                putString("url", signedUrl)
                putBoolean("success", true)
            }
            promise.resolve(result)
        } catch (e: Exception) {
            promise.reject("SIGN_ERROR", e.message)
        }
    }

    @ReactMethod
    fun generateUrlWithKey(
        videoUrl: String,
        appKey: String,
        promise: Promise
    ) {
        try {
            // A URL that already holds "?" gets "&", so "v.mp4?x=1" becomes
            // "v.mp4?x=1&applicationkey=...".
            val separator = if (videoUrl.contains("?")) "&" else "?"
            // appKey is inserted as given, so it must already be URL-safe.
            val signedUrl = "${videoUrl}${separator}applicationkey=$appKey"

            val result = Arguments.createMap().apply {
                putString("url", signedUrl)
                putBoolean("success", true)
            }
            promise.resolve(result)
        } catch (e: Exception) {
            promise.reject("SIGN_ERROR", e.message)
        }
    }
}
