/*
 * Tells React Native to render the JavaScript component registered as "milanix".
 */
package com.milanix

import com.facebook.react.ReactActivity

class MainActivity : ReactActivity() {

    override fun getMainComponentName(): String = "milanix"
}
