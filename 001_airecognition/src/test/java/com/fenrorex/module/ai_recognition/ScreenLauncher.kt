/*
 * Starts the TestSupport server and sets up one activity under Robolectric with JpegShadowCamera,
 * choosing the activity by the screen system property, then prints which class file was loaded.
 * The server is stopped whether or not setup succeeds.
 */
package com.fenrorex.module.ai_recognition

import android.app.Activity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Starts one screen in Robolectric, with the stand-in server up; not part of the test run.
 * mvn -q -pl 001_airecognition test -Dtest=ScreenLauncher -Dscreen=TestMainActivity
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [JpegShadowCamera::class])
open class ScreenLauncher {

    @Test
    fun launch() {
        // The server must be up before setup, because the screen can reach it as soon as it
        // starts.
        val server = TestSupport.startDevice()
        try {
            // Defaults to AIRecognitionActivity and looks the name up in this test's package, so
            // TestMainActivity resolves to the class of that name here.
            val screen = Class.forName(javaClass.packageName + "." + System.getProperty("screen", "AIRecognitionActivity"))
            @Suppress("UNCHECKED_CAST")
            val activity = Robolectric.buildActivity(screen as Class<Activity>).setup().get()
            // getResource shows the location the screen's class file was loaded from.
            println("showing ${activity.javaClass.simpleName} from ${activity.javaClass.getResource(activity.javaClass.simpleName + ".class")}")
        } finally {
            // Stops the server with no delay, even when setup throws.
            server.stop(0)
        }
    }
}
