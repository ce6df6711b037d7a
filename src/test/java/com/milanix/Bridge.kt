package com.milanix

import android.app.AlarmManager
import android.app.NotificationManager
import android.os.Looper
import com.facebook.react.ReactApplication
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.TurboReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBroadcastPendingResult
import java.lang.reflect.Proxy
import java.util.concurrent.TimeUnit

// React Native's part, for the tests and the example: its bridge, joined to the app that Robolectric starts.

/** The app's native modules by name, as React Native's bridge takes them from MainApplication's packages. */
fun nativeModules(): Map<String, NativeModule> {
    val app = RuntimeEnvironment.getApplication()
    // protected: React Native calls it from its own package
    val getPackages = ReactNativeHost::class.java.getDeclaredMethod("getPackages").apply { isAccessible = true }
    val packages = getPackages.invoke((app as ReactApplication).reactNativeHost) as List<*>
    val context = ReactApplicationContext(app)
    // a TurboReactPackage, such as MainReactPackage, hands out its modules lazily, when JavaScript asks for one
    return packages.filterIsInstance<ReactPackage>().filterNot { it is TurboReactPackage }
        .flatMap { it.createNativeModules(context) }
        .associateBy { it.name }
}

/** The promise that the bridge hands a module's method: it keeps what the module settles it with. */
class TestPromise : Promise by otherSettlingUnsupported() {
    @Volatile var settled = false
    var value: Any? = null
    var rejection: String? = null

    override fun resolve(value: Any?) {
        this.value = value
        settled = true
    }

    override fun reject(code: String?, message: String?) {
        rejection = "$code: $message"
        settled = true
    }

    /** Runs the main looper, where a module settles from a background task, until the promise is settled. */
    fun await(): TestPromise {
        val end = System.currentTimeMillis() + 10_000
        while (!settled && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return this
    }
}

/** Fires the alarm that the app scheduled, as Android would, and waits until its receiver has finished. */
fun fireAlarm() {
    val app = RuntimeEnvironment.getApplication()
    shadowOf(app.getSystemService(AlarmManager::class.java)).peekNextScheduledAlarm()!!.operation!!.send()
    shadowOf(Looper.getMainLooper()).idle()
    val receiver = shadowOf(app).registeredReceivers.first { it.broadcastReceiver is NotificationAlarmReceiver }
    val pendingResult = shadowOf(receiver.broadcastReceiver).originalPendingResult
    Shadow.extract<ShadowBroadcastPendingResult>(pendingResult).future.get(10, TimeUnit.SECONDS)
}

// the modules settle with resolve(value) and reject(code, message) alone
private fun otherSettlingUnsupported() = Proxy.newProxyInstance(Promise::class.java.classLoader, arrayOf(Promise::class.java)) {
    _, method, _ -> throw UnsupportedOperationException(method.toString())
} as Promise

fun postedNotifications() =
    shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)).allNotifications
