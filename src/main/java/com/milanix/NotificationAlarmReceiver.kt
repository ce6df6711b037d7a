/*
 * Handles the repeating alarm broadcast. It reads the saved user ID and credentials from the
 * "milanix_prefs" preferences and fetches that user's pending notifications from the backend URL
 * in the app's metadata. It then posts each one as a system notification that opens the app. The
 * network work runs on a separate thread, and goAsync keeps the broadcast open until that thread
 * ends. Each notification's sender, and any shared media ID and type, are written back to the same
 * preferences, where NotificationServiceModule reads them, as its test shows.
 */
package com.milanix

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import org.json.JSONArray
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

class NotificationAlarmReceiver : BroadcastReceiver() {

    companion object {
        const val TAG = "NotificationAlarmReceiver"
        const val CHANNEL_ID = "milanix_notifications"
    }

    override fun onReceive(context: Context, intent: Intent) {
        val prefs = context.getSharedPreferences("milanix_prefs", Context.MODE_PRIVATE)
        val userId = prefs.getString("user_id", null)

        // With no user ID, or an empty one, it returns before goAsync, so the broadcast ends at
        // once.
        if (userId.isNullOrEmpty()) {
            Log.w(TAG, "No user ID found, nothing to fetch")
            return
        }

        // Network calls can't run on the main thread, where onReceive runs. The finally block
        // finishes the pending result whether the fetch succeeds, gets an error status or throws.
        val pendingResult = goAsync()
        Thread {
            try {
                fetchNotifications(context, prefs, userId)
            } catch (e: Exception) {
                // Failures are only logged, and the alarm stays scheduled, so the next firing
                // tries again.
                Log.e(TAG, "Error fetching notifications: ${e.message}")
            } finally {
                pendingResult.finish()
            }
        }.start()
    }

    private fun fetchNotifications(context: Context, prefs: SharedPreferences, userId: String) {
        val appInfo = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        val backendUrl = appInfo.metaData.getString("com.milanix.BACKEND_URL")

        val connection = URL("$backendUrl/notifications/$userId").openConnection() as HttpURLConnection
        // A credential that was never saved goes out as an empty header value.
        connection.setRequestProperty("username", prefs.getString("username", ""))
        connection.setRequestProperty("password", prefs.getString("password", ""))

        // Reading responseCode sends the request. Any status other than 200 posts nothing and
        // leaves the preferences as they were.
        val responseCode = connection.responseCode
        if (responseCode != HttpURLConnection.HTTP_OK) {
            Log.e(TAG, "Error fetching notifications: Server returned: $responseCode")
            connection.disconnect()
            return
        }

        // The body must be a JSON array of objects, each with "senderId" and "text". If an entry
        // lacks either, getString throws and the loop stops, but the entries before it are already
        // posted.
        val notifications = JSONArray(connection.inputStream.bufferedReader().use { it.readText() })
        for (i in 0 until notifications.length()) {
            showNotification(context, prefs, i, notifications.getJSONObject(i))
        }
        Log.d(TAG, "Fetched ${notifications.length()} notifications")
    }

    private fun showNotification(context: Context, prefs: SharedPreferences, index: Int, notification: JSONObject) {
        // The preferences keep only the latest entry: after s1 then s2, the sender is s2. The
        // media keys are written only when "mediaId" is present, so an entry without media leaves
        // earlier media values in place. "mediaType" is required whenever "mediaId" is given.
        val editor = prefs.edit().putString("notification_sender_id", notification.getString("senderId"))
        if (notification.has("mediaId")) {
            editor.putString("notification_shared_media_id", notification.getString("mediaId"))
                .putString("notification_shared_media_type", notification.getString("mediaType"))
        }
        editor.apply()

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Notification channels exist from Android 8 (API 26). Creating one again with the same ID
        // adds no second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT)
            notificationManager.createNotificationChannel(channel)
        }

        val launchIntent = context.packageManager.getLaunchIntentForPackage(context.packageName)
        // With request code 0 and FLAG_UPDATE_CURRENT, all of these notifications share one
        // PendingIntent to the launch activity.
        val contentIntent = PendingIntent.getActivity(
            context,
            0,
            launchIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val builder = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_launcher_notification)
            .setContentTitle(context.getString(R.string.app_name))
            .setContentText(notification.getString("text"))
            .setContentIntent(contentIntent)
            .setAutoCancel(true)

        // Adding the index to the truncated time gives the entries of one fetch distinct IDs, for
        // example t and t+1, so none replaces another.
        notificationManager.notify(System.currentTimeMillis().toInt() + index, builder.build())
    }
}
