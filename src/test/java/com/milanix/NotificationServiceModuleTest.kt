/*
 * Checks the notification service module's alarm through Robolectric's AlarmManager shadow.
 * startService schedules an alarm only after a non-empty user ID is saved, and stopService and
 * clearCredentials leave no alarm scheduled.
 */
package com.milanix

import android.app.AlarmManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationServiceModuleTest {

    private val service = nativeModules()["NotificationBackgroundService"] as NotificationServiceModule
    private val alarms = shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager::class.java))

    /**
     * Returns the resolved value, which is true on success, as asserted below.
     */
    private fun saveCredentials(uid: String) = TestPromise().also { service.saveCredentials(uid, "ann", "pw", it) }.value

    private fun startService() = TestPromise().also(service::startService).value

    @Test
    fun startServiceWithASavedUserSchedulesA30sRepeatingAlarmForTheReceiver() {
        assertEquals(true, saveCredentials("u1"))
        assertEquals(true, startService())
        val alarm = alarms.peekNextScheduledAlarm()!!
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type)
        // The alarm repeats every 30 000 ms as RTC_WAKEUP and broadcasts to
        // NotificationAlarmReceiver.
        assertEquals(30_000L, alarm.interval)
        assertEquals(NotificationAlarmReceiver::class.java.name, shadowOf(alarm.operation).savedIntent.component!!.className)
    }

    @Test
    fun startServiceWithoutAUserIdResolvesFalseAndSchedulesNothing() {
        assertEquals(false, startService())
        // An empty saved ID counts as no user, matching the receiver's own empty check.
        saveCredentials("")
        assertEquals(false, startService())
        assertNull(alarms.peekNextScheduledAlarm())
    }

    @Test
    fun stopServiceCancelsTheAlarm() {
        saveCredentials("u1")
        startService()
        assertEquals(true, TestPromise().also(service::stopService).value)
        assertNull(alarms.peekNextScheduledAlarm())
    }

    @Test
    fun clearCredentialsMakesStartServiceResolveFalseAgain() {
        saveCredentials("u1")
        assertEquals(true, TestPromise().also(service::clearCredentials).value)
        assertEquals(false, startService())
        assertNull(alarms.peekNextScheduledAlarm())
    }
}
