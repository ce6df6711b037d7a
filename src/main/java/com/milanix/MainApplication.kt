/*
 * Supplies React Native's host, which loads the JavaScript entry module "index" with developer
 * support turned off and registers the stock package plus MilanixPackage. onCreate starts SoLoader
 * before React Native needs its native libraries.
 */
package com.milanix

import android.app.Application
import com.facebook.react.ReactApplication
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.shell.MainReactPackage
import com.facebook.soloader.SoLoader

class MainApplication : Application(), ReactApplication {

    override val reactNativeHost: ReactNativeHost = object : ReactNativeHost(this) {
        override fun getPackages(): List<ReactPackage> = listOf(MainReactPackage(), MilanixPackage())

        override fun getJSMainModuleName(): String = "index"

        override fun getUseDeveloperSupport(): Boolean = false
    }

    override fun onCreate() {
        super.onCreate()
        SoLoader.init(this, false)
    }
}
