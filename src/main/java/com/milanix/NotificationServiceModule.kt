/*
 * Exposes promise-based methods to React Native JavaScript that keep login values and notification
 * fields in the private preferences file "milanix_prefs", and that start or cancel a repeating
 * wake-up alarm delivered to NotificationAlarmReceiver. The preferences file is the shared state:
 * saveCredentials writes the user_id that startService requires, and clearCredentials removes it.
 * startService and stopService build the same broadcast PendingIntent, so the cancel matches the
 * scheduled alarm. Each method resolves on success and rejects with code "ERROR" and the exception
 * message on failure.
 */
package com.milanix

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.util.Log
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

class NotificationServiceModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

    companion object {
        const val TAG = "NotificationServiceModule"
    }

    /**
     * React Native registers the module under this returned name, so JavaScript reaches it as
     * NotificationBackgroundService rather than by the class name.
     */
    override fun getName(): String {
        return "NotificationBackgroundService"
    }

    /**
     * Resolves true once the alarm is set. Calling it again replaces the earlier alarm, because
     * AlarmManager first cancels any alarm that uses an equal PendingIntent.
     */
    @ReactMethod
    fun startService(promise: Promise) {
        try {
            Log.d(TAG, "Setting up AlarmManager periodic task")
            
            // Check if we have a user ID
            val prefs = reactApplicationContext.getSharedPreferences("milanix_prefs", Context.MODE_PRIVATE)
            val userId = prefs.getString("user_id", null)
            
            // A missing key (null) and an empty string both stop here and resolve false with
            // nothing scheduled, so saveCredentials must have stored a non-empty uid first.
            if (userId.isNullOrEmpty()) {
                Log.w(TAG, "No user ID found, cannot schedule alarm")
                promise.resolve(false)
                return
            }

            val alarmManager = reactApplicationContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            val intent = Intent(reactApplicationContext, NotificationAlarmReceiver::class.java)
            // Request code 0 and an intent naming only the receiver component identify this alarm,
            // and stopService rebuilds exactly these values so its cancel finds it. FLAG_IMMUTABLE
            // meets the Android 12 and later rule that every PendingIntent declare its mutability.
            val pendingIntent = PendingIntent.getBroadcast(
                reactApplicationContext,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

            // Schedule repeating alarm every 30 seconds
            val intervalMillis = 30 * 1000L // 30 seconds
            // The first delivery comes one interval after now, not immediately: called at
            // wall-clock time T, the alarm first fires near T + 30000 ms and then roughly every
            // 30000 ms.
            val triggerAtMillis = System.currentTimeMillis() + intervalMillis

            // RTC_WAKEUP measures the trigger against wall-clock time and wakes the device if it
            // is asleep when the alarm is due.
            alarmManager.setRepeating(
                AlarmManager.RTC_WAKEUP,
                triggerAtMillis,
                intervalMillis,
                pendingIntent
            )

            Log.d(TAG, "AlarmManager scheduled successfully")
            promise.resolve(true)

        } catch (e: Exception) {
            Log.e(TAG, "Error scheduling alarm: ${e.message}")
            promise.reject("ERROR", e.message)
        }
    }

    /**
     * Writes all three values through one editor. apply() updates the in-memory preferences at
     * once and writes to disk in the background, so the promise resolves before the write is on
     * disk.
     */
    @ReactMethod
    fun saveCredentials(uid: String, username: String, password: String, promise: Promise) {
        try {
            val prefs = reactApplicationContext.getSharedPreferences("milanix_prefs", Context.MODE_PRIVATE)
            prefs.edit()
                .putString("user_id", uid)
                .putString("username", username)
                .putString("password", password)
                .apply()
            
            Log.d(TAG, "Credentials saved")
            promise.resolve(true)
        } catch (e: Exception) {
            Log.e(TAG, "Error saving credentials: ${e.message}")
            promise.reject("ERROR", e.message)
        }
    }

    /**
     * Resolves true even when no alarm was scheduled, since cancelling a PendingIntent that
     * matches nothing has no effect.
     */
    @ReactMethod
    fun stopService(promise: Promise) {
        try {
            val alarmManager = reactApplicationContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            val intent = Intent(reactApplicationContext, NotificationAlarmReceiver::class.java)
            val pendingIntent = PendingIntent.getBroadcast(
                reactApplicationContext,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            
            alarmManager.cancel(pendingIntent)
            Log.d(TAG, "AlarmManager cancelled")
            promise.resolve(true)
        } catch (e: Exception) {
            Log.e(TAG, "Error stopping alarm: ${e.message}")
            promise.reject("ERROR", e.message)
        }
    }

    /**
     * Resolves the stored string, or null when the key is absent, and leaves the value in place
     * until clearNotificationSenderId is called.
     */
    @ReactMethod
    fun getNotificationSenderId(promise: Promise) {
        try {
            val prefs = reactApplicationContext.getSharedPreferences("milanix_prefs", Context.MODE_PRIVATE)
            val senderId = prefs.getString("notification_sender_id", null)
            Log.d(TAG, "getNotificationSenderId: $senderId")
            promise.resolve(senderId)
        } catch (e: Exception) {
            Log.e(TAG, "Error getting notification sender id: ${e.message}")
            promise.reject("ERROR", e.message)
        }
    }

    @ReactMethod
    fun clearNotificationSenderId(promise: Promise) {
        try {
            val prefs = reactApplicationContext.getSharedPreferences("milanix_prefs", Context.MODE_PRIVATE)
            prefs.edit().remove("notification_sender_id").apply()
            Log.d(TAG, "Cleared notification sender id")
            promise.resolve(true)
        } catch (e: Exception) {
            Log.e(TAG, "Error clearing notification sender id: ${e.message}")
            promise.reject("ERROR", e.message)
        }
    }

    /**
     * Resolves null when no media id is stored.
     */
    @ReactMethod
    fun getNotificationSharedMediaId(promise: Promise) {
        try {
            val prefs = reactApplicationContext.getSharedPreferences("milanix_prefs", Context.MODE_PRIVATE)
            val mediaId = prefs.getString("notification_shared_media_id", null)
            Log.d(TAG, "getNotificationSharedMediaId: $mediaId")
            promise.resolve(mediaId)
        } catch (e: Exception) {
            Log.e(TAG, "Error getting notification shared media id: ${e.message}")
            promise.reject("ERROR", e.message)
        }
    }

    /**
     * Removes the media id and the media type in one edit, so afterwards
     * getNotificationSharedMediaType also resolves null.
     */
    @ReactMethod
    fun clearNotificationSharedMediaId(promise: Promise) {
        try {
            val prefs = reactApplicationContext.getSharedPreferences("milanix_prefs", Context.MODE_PRIVATE)
            prefs.edit()
                .remove("notification_shared_media_id")
                .remove("notification_shared_media_type")
                .apply()
            Log.d(TAG, "Cleared notification shared media id")
            promise.resolve(true)
        } catch (e: Exception) {
            Log.e(TAG, "Error clearing notification shared media id: ${e.message}")
            promise.reject("ERROR", e.message)
        }
    }

    @ReactMethod
    fun getNotificationSharedMediaType(promise: Promise) {
        try {
            val prefs = reactApplicationContext.getSharedPreferences("milanix_prefs", Context.MODE_PRIVATE)
            val mediaType = prefs.getString("notification_shared_media_type", null)
            Log.d(TAG, "getNotificationSharedMediaType: $mediaType")
            promise.resolve(mediaType)
        } catch (e: Exception) {
            Log.e(TAG, "Error getting notification shared media type: ${e.message}")
            promise.reject("ERROR", e.message)
        }
    }

    /**
     * Removes only the type and leaves the media id in place.
     */
    @ReactMethod
    fun clearNotificationSharedMediaType(promise: Promise) {
        try {
            val prefs = reactApplicationContext.getSharedPreferences("milanix_prefs", Context.MODE_PRIVATE)
            prefs.edit().remove("notification_shared_media_type").apply()
            Log.d(TAG, "Cleared notification shared media type")
            promise.resolve(true)
        } catch (e: Exception) {
            Log.e(TAG, "Error clearing notification shared media type: ${e.message}")
            promise.reject("ERROR", e.message)
        }
    }

    /**
     * Removes the keys saveCredentials wrote but leaves any running alarm scheduled. A later
     * startService resolves false until new credentials are saved.
     */
    @ReactMethod
    fun clearCredentials(promise: Promise) {
        try {
            val prefs = reactApplicationContext.getSharedPreferences("milanix_prefs", Context.MODE_PRIVATE)
            prefs.edit()
                .remove("user_id")
                .remove("username")
                .remove("password")
                .apply()
            
            Log.d(TAG, "Cleared credentials")
            promise.resolve(true)
        } catch (e: Exception) {
            Log.e(TAG, "Error clearing credentials: ${e.message}")
            promise.reject("ERROR", e.message)
        }
    }
}
