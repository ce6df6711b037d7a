/*
 * Runs NotificationAlarmReceiver end to end against the in-process Backend. Before each test, user
 * u7's credentials are saved, the service is started so that an alarm is scheduled, and two
 * notifications are queued, one of them with shared media. The tests then fire the alarm and check
 * the posted notifications and the values the service module reads back.
 */
package com.milanix

import android.app.AlarmManager
import android.app.Notification
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationAlarmReceiverTest {

    private val app = RuntimeEnvironment.getApplication()
    private val service = nativeModules()["NotificationBackgroundService"] as NotificationServiceModule
    private lateinit var backend: HttpServer

    /**
     * Returns the resolved value without awaiting, so it only suits methods that settle before
     * they return. A rejection gives null.
     */
    private fun call(method: (TestPromise) -> Unit) = TestPromise().also(method).value

    @Before
    fun startTheServiceAgainstABackend() {
        // Port 0 lets the system choose a free port, which is read back from backend.address.
        backend = Backend.start(0)
        // the app's backend setting, pointed at the stand-in
        val appInfo = shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo
        // Editing Robolectric's package info in place means the receiver's getApplicationInfo sees
        // this URL.
        appInfo!!.metaData.putString("com.milanix.BACKEND_URL", "http://localhost:${backend.address.port}")
        call { service.saveCredentials("u7", "ann", "pw", it) }
        call(service::startService)
        // The stub's GET returns and empties this queue.
        Backend.notifications["u7"] = mutableListOf(
            """{"senderId":"s1","text":"Hello"}""",
            """{"senderId":"s2","text":"Shared a video","mediaId":"m9","mediaType":"video"}"""
        )
    }

    @After
    fun stopTheBackend() = backend.stop(0)

    @Test
    fun theAlarmPostsTheUsersNewNotificationsAndRecordsThemForTheApp() {
        fireAlarm()
        val posted = postedNotifications()
        assertEquals(setOf("Hello", "Shared a video"), posted.map { it.extras.getCharSequence(Notification.EXTRA_TEXT).toString() }.toSet())
        for (notification in posted) {
            assertEquals("Milanix", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
            assertEquals(R.drawable.ic_launcher_notification, notification.smallIcon.resId)
            assertEquals(MainActivity::class.java.name, shadowOf(notification.contentIntent).savedIntent.component!!.className)
        }
        // The answer is s2 because the second entry overwrote the first entry's sender.
        assertEquals("s2", call(service::getNotificationSenderId))
        assertEquals("m9", call(service::getNotificationSharedMediaId))
        assertEquals("video", call(service::getNotificationSharedMediaType))

        // Clearing the media removes both the ID and the type but leaves the sender.
        call(service::clearNotificationSharedMediaId)
        assertNull(call(service::getNotificationSharedMediaId))
        assertNull(call(service::getNotificationSharedMediaType))
        assertEquals("s2", call(service::getNotificationSenderId))
        call(service::clearNotificationSenderId)
        assertNull(call(service::getNotificationSenderId))

        fireAlarm()
        // The first fetch emptied the stub's queue, so the second alarm adds nothing and the count
        // stays at 2.
        assertEquals(2, postedNotifications().size)
    }

    @Test
    fun withTheBackendUnreachableAnAlarmPostsNothingAndTheAlarmStays() {
        // With the server stopped, the connection fails and the receiver's catch only logs the
        // error.
        backend.stop(0)
        fireAlarm()
        assertTrue(postedNotifications().isEmpty())
        assertNotNull(shadowOf(app.getSystemService(AlarmManager::class.java)).peekNextScheduledAlarm())
    }
}
