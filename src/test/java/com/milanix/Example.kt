package com.milanix

import android.app.AlarmManager
import com.facebook.react.bridge.ReactMethod
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The example start: `mvn -q test -Dtest=Example -Dcalls='Module.method|arg|arg;alarm;...'`.
 * Runs each call in order on the module of that name, as the app's JavaScript does through React Native's bridge,
 * and prints what its promise settles with. `alarm` fires the alarm that the app scheduled and prints each
 * notification that it posts.
 */
@RunWith(RobolectricTestRunner::class)
class Example {

    @Test
    fun run() {
        val modules = nativeModules()
        for (call in System.getProperty("calls", "").split(";").filter { it.isNotBlank() }) {
            if (call == "alarm") {
                alarm()
                continue
            }
            val fields = call.split("|")
            val moduleName = fields[0].substringBefore(".")
            val methodName = fields[0].substringAfter(".")
            val module = modules[moduleName]
            if (module == null) {
                println("$call: unknown module $moduleName")
                continue
            }
            // the arguments and the promise
            val method = module.javaClass.methods.firstOrNull {
                it.name == methodName && it.isAnnotationPresent(ReactMethod::class.java) && it.parameterCount == fields.size
            }
            if (method == null) {
                println("$call: $moduleName has no method $methodName taking ${fields.size - 1} arguments")
                continue
            }
            val promise = TestPromise()
            method.invoke(module, *fields.drop(1).toTypedArray(), promise)
            promise.await()
            println("$call -> " + if (promise.rejection != null) "rejected ${promise.rejection}" else "resolved ${promise.value}")
        }
    }

    private fun alarm() {
        val alarmManager = RuntimeEnvironment.getApplication().getSystemService(AlarmManager::class.java)
        if (shadowOf(alarmManager).peekNextScheduledAlarm() == null) {
            println("alarm: none scheduled")
            return
        }
        val before = postedNotifications()
        fireAlarm()
        val posted = postedNotifications().filter { it !in before }
        println("alarm -> ${posted.size} notifications posted")
        for (notification in posted) {
            println("  ${notification.extras.getCharSequence("android.title")}: ${notification.extras.getCharSequence("android.text")}")
        }
    }
}
