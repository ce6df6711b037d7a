/*
 * Uploads a local video from a React Native call as a streamed multipart/form-data POST.
 * uploadFile starts an AsyncTask on the shared thread pool. Its doInBackground opens the
 * connection, writes the mediaId and type fields followed by the file bytes, and returns either
 * the response body or a string beginning with "Error" or "Server". onPostExecute then sorts that
 * string by its prefix into a promise rejection or a resolved map holding the body.
 */
package com.milanix

import android.net.Uri
import android.os.AsyncTask
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL

class StreamingUploaderModule(private val context: ReactApplicationContext) : ReactContextBaseJavaModule(context) {

    override fun getName() = "StreamingUploader"
    
    @ReactMethod
    fun uploadFile(filePath: String, mediaId: String, type: String, uploadUrl: String, promise: Promise) {
        // THREAD_POOL_EXECUTOR lets uploads run in parallel instead of queueing on the default
        // serial executor. The bridge call returns at once and the promise settles later.
        object : AsyncTask<Void, Void, String>() {
            override fun doInBackground(vararg params: Void?): String {
                var connection: HttpURLConnection? = null
                try {
                    val url = URL(uploadUrl)
                    connection = url.openConnection() as HttpURLConnection
                    
                    connection.apply {
                        requestMethod = "POST"
                        doOutput = true
                        doInput = true
                        // Chunked streaming sends the body in 8192-byte chunks as it is written,
                        // so the file is never held whole in memory and no Content-Length is
                        // needed.
                        setChunkedStreamingMode(8192)
                    }
                    
                    // Every part delimiter and the closing delimiter below reuse this string, and
                    // the header must name the same value for the server to split the parts.
                    val boundary = "----WebKitFormBoundary${System.currentTimeMillis()}"
                    connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=$boundary")
                    connection.setRequestProperty("username", "UPLOAD_USERNAME")
                    connection.setRequestProperty("password", "UPLOAD_PASSWORD")
                    
                    connection.outputStream.use { outputStream ->
                        var cleanPath = filePath
                        if (cleanPath.startsWith("file://")) {
                            cleanPath = cleanPath.substring(7)
                        }
                        
                        // A missing file throws into the catch below, which turns it into an Error
                        // string.
                        val inputStream = when {
                            cleanPath.startsWith("content://") -> {
                                context.contentResolver.openInputStream(Uri.parse(cleanPath))
                                    ?: throw Exception("Cannot open content URI")
                            }
                            else -> {
                                val file = File(cleanPath)
                                if (!file.exists()) throw Exception("File does not exist: $cleanPath")
                                FileInputStream(file)
                            }
                        }
                        
                        inputStream.use { input ->
                            outputStream.write("--${boundary}\r\n".toByteArray())
                            outputStream.write("Content-Disposition: form-data; name=\"mediaId\"\r\n\r\n".toByteArray())
                            outputStream.write("${mediaId}\r\n".toByteArray())
                            
                            outputStream.write("--${boundary}\r\n".toByteArray())
                            outputStream.write("Content-Disposition: form-data; name=\"type\"\r\n\r\n".toByteArray())
                            outputStream.write("${type}\r\n".toByteArray())
                            
                            outputStream.write("--${boundary}\r\n".toByteArray())
                            // The file part is always named after mediaId with .mp4 and labelled
                            // video/mp4, whatever the type field holds.
                            outputStream.write("Content-Disposition: form-data; name=\"file\"; filename=\"${mediaId}.mp4\"\r\n".toByteArray())
                            outputStream.write("Content-Type: video/mp4\r\n\r\n".toByteArray())
                            
                            val buffer = ByteArray(8192)
                            var bytesRead: Int
                            
                            // read returns -1 only at end of stream. Each pass writes exactly
                            // bytesRead bytes, so a short final read is not padded.
                            while (input.read(buffer).also { bytesRead = it } != -1) {
                                outputStream.write(buffer, 0, bytesRead)
                            }
                            
                            // The leading CRLF ends the file data, and the trailing -- marks the
                            // closing boundary.
                            outputStream.write("\r\n--${boundary}--\r\n".toByteArray())
                        }
                    }
                    
                    // Only 201 Created counts as success, so even 200 produces a "Server returned"
                    // string that onPostExecute rejects.
                    val responseCode = connection.responseCode
                    if (responseCode != HttpURLConnection.HTTP_CREATED) {
                        return "Server returned: $responseCode"
                    }
                    
                    // Lines are joined without separators, so newlines in the response body are
                    // dropped.
                    return BufferedReader(InputStreamReader(connection.inputStream)).use { reader ->
                        val response = StringBuilder()
                        var line: String?
                        while (reader.readLine().also { line = it } != null) {
                            response.append(line)
                        }
                        response.toString()
                    }
                    
                } catch (e: Exception) {
                    // Failures are returned as text rather than thrown, so they still reach
                    // onPostExecute.
                    return "Error: ${e.message}"
                } finally {
                    connection?.disconnect()
                }
            }
            
            /**
             * Runs on the main thread after doInBackground. A result starting with Error or Server
             * rejects with code UPLOAD_ERROR, and anything else resolves a map whose result key
             * holds the body.
             */
            override fun onPostExecute(result: String?) {
                if (result?.startsWith("Error") == true || result?.startsWith("Server") == true) {
                    promise.reject("UPLOAD_ERROR", result)
                } else {
                    promise.resolve(Arguments.createMap().apply {
                        putString("result", result)
                    })
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }
}
