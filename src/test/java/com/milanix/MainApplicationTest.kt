/*
 * Checks under Robolectric that the running application is MainApplication and that the launcher
 * intent opens MainActivity. It also checks that the bridge sees exactly three module names.
 */
package com.milanix

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MainApplicationTest {

    @Test
    fun theAppStartsAndHandsReactNativeItsThreeModules() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is MainApplication)
        val launchIntent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(MainActivity::class.java.name, launchIntent.component!!.className)
        // These are the names the modules report, not their class names: NotificationServiceModule
        // registers as "NotificationBackgroundService".
        assertEquals(setOf("NotificationBackgroundService", "StreamingUploader", "VideoAuth"), nativeModules().keys)
    }
}
