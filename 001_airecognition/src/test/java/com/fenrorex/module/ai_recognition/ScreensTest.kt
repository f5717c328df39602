/*
 * Runs AIRecognitionActivity and TestMainActivity under Robolectric, with JpegShadowCamera
 * supplying the photo's bytes and with TestSupport.startDevice serving the HTTP calls. The
 * arguments given to startDevice change the server's answers from one test to the next. Each test
 * drives the screen through clicks or key events and then checks the rows, the views that are
 * shown, the latest toast, isFinish and the photo and crop files left on disk.
 */
package com.fenrorex.module.ai_recognition

import android.view.KeyEvent
import android.view.View
import com.fenrorex.module.ai_recognition.TestSupport.crops
import com.fenrorex.module.ai_recognition.TestSupport.photograph
import com.fenrorex.module.ai_recognition.TestSupport.photos
import com.fenrorex.module.ai_recognition.TestSupport.startDevice
import com.fenrorex.module.ai_recognition.TestSupport.translateWords
import com.fenrorex.module.ai_recognition.TestSupport.waitFor
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** 001's AIRecognitionActivity and TestMainActivity, with the stand-in server and a camera. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [JpegShadowCamera::class])
class ScreensTest {

    private var server: HttpServer? = null

    @After
    fun stopServer() {
        server?.stop(0)
    }

    @Test
    fun aiRecognitionScreenTranslatesThePhotographedWords() {
        server = startDevice()
        val activity = Robolectric.buildActivity(AIRecognitionActivity::class.java).setup().get()

        // The first and second values of each returned pair are checked below as the row text and
        // a percentage.
        val rows = translateWords(activity)

        // Every row is expected to be "[64] " followed by one of TestSupport.WORD_TEXTS, in the
        // same order.
        assertEquals(TestSupport.WORD_TEXTS.map { "[64] $it" }, rows.map { it.first })
        // The pattern accepts one to three digits and a percent sign, for example 7%, 64% or 100%.
        assertTrue(rows.all { it.second.matches(Regex("\\d{1,3}%")) })
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.ll_result).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.ll_loading).visibility)
        // isFinish is back to true once the run has ended.
        assertTrue(activity.isFinish)
    }

    @Test
    fun testMainScreenTranslatesThePhotographedWords() {
        server = startDevice()
        val activity = Robolectric.buildActivity(TestMainActivity::class.java).setup().get()

        assertEquals(TestSupport.WORD_TEXTS.map { "[64] $it" }, translateWords(activity).map { it.first })
    }

    @Test
    fun aiRecognitionScreenKeepsOnlyTheWordsOfScene10() {
        server = startDevice("ali")
        val activity = Robolectric.buildActivity(AIRecognitionActivity::class.java).setup().get()
        photograph(activity)
        // Reset after the photo, so that waitFor waits for the end of this translation and not for
        // an earlier state.
        activity.isFinish = false
        activity.findViewById<View>(R.id.btn_translate).performClick()

        // scene 2 answers; its words are not kept, so the empty translation ends the run
        waitFor { activity.isFinish }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.ll_result).visibility)
        // No rows are shown and the screen's data list is empty.
        assertEquals(0, activity.adapter!!.count)
        assertTrue(activity.data.isEmpty())
    }

    @Test
    fun testMainScreenSurvivesAFirstCameraErrorAndEndsAnEmptyTranslation() {
        server = startDevice("ali")
        val activity = Robolectric.buildActivity(TestMainActivity::class.java).setup().get()
        // A null picture makes the camera give no picture, and the screen shows the error text as
        // a toast.
        JpegShadowCamera.picture = null
        activity.findViewById<View>(R.id.iv_camera).performClick()
        assertEquals(activity.getString(R.string.ai_recognition_module_error), ShadowToast.getTextOfLatestToast())

        JpegShadowCamera.picture = TestSupport.WORDS
        photograph(activity)
        activity.isFinish = false
        activity.findViewById<View>(R.id.btn_translate).performClick()
        waitFor { activity.isFinish }
    }

    @Test
    fun aTranslationWithMorePiecesThanWordsFillsEachWordOnce() {
        // one word's translation holds a comma
        server = startDevice("translate").apply {
            createContext("/translate") {
                // A length of 0 makes HttpServer send the body chunked, whatever its size.
                it.sendResponseHeaders(200, 0)
                it.responseBody.use { body -> body.write("Hello, there,World,Apple,Translate".toByteArray()) }
            }
        }
        for (screen in listOf(AIRecognitionActivity::class.java, TestMainActivity::class.java)) {
            val rows = translateWords(Robolectric.buildActivity(screen).setup().get())
            // The reply splits into Hello, " there", World, Apple and Translate; the four rows
            // take the first four pieces with the leading space kept, and the fifth piece is not
            // shown.
            assertEquals(listOf("Hello", " there", "World", "Apple"), rows.map { it.first })
        }
    }

    @Test
    fun ocrErrorReturnsToTheCameraAndDeletesTheFiles() {
        server = startDevice("ali", "microsoft")
        val activity = Robolectric.buildActivity(AIRecognitionActivity::class.java).setup().get()
        photograph(activity)
        activity.findViewById<View>(R.id.btn_translate).performClick()
        // A crop file already exists right after the click, before the OCR outcome arrives.
        assertEquals(1, crops().size)

        // The camera view coming back marks the end of the failed run.
        waitFor { activity.findViewById<View>(R.id.view_camera).visibility == View.VISIBLE }
        assertEquals(activity.getString(R.string.ai_recognition_module_error), ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.view_crop).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.ll_loading).visibility)
        // Both the photo and the crop are deleted after the OCR error.
        assertTrue(photos().isEmpty())
        assertTrue(crops().isEmpty())
        assertTrue(activity.isFinish)
    }

    @Test
    fun cameraErrorShowsTheCameraAgainAndDeletesThePhoto() {
        server = startDevice()
        val activity = Robolectric.buildActivity(AIRecognitionActivity::class.java).setup().get()
        // The first shot fails before any photo exists, and isFinish is expected to stay true
        // afterwards.
        JpegShadowCamera.picture = null
        activity.findViewById<View>(R.id.iv_camera).performClick()
        assertEquals(activity.getString(R.string.ai_recognition_module_error), ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinish)

        JpegShadowCamera.picture = TestSupport.WORDS
        photograph(activity)
        assertEquals(1, photos().size)

        JpegShadowCamera.picture = null
        // A failed second shot is expected to delete the earlier photo, show the camera again and
        // hide the translate button.
        activity.findViewById<View>(R.id.iv_camera).performClick()

        assertEquals(activity.getString(R.string.ai_recognition_module_error), ShadowToast.getTextOfLatestToast())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.view_camera).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.btn_translate).visibility)
        assertTrue(photos().isEmpty())
    }

    @Test
    fun key287TakesAPhotoOnlyWhenFinishedAndOncePerSecond() {
        server = startDevice()
        val activity = Robolectric.buildActivity(AIRecognitionActivity::class.java).setup().get()
        val key = KeyEvent(KeyEvent.ACTION_DOWN, 287)
        // Sleeping 1100 ms puts more than a second between setup and the first key press.
        Thread.sleep(1100)

        activity.dispatchKeyEvent(key)
        assertEquals(1, photos().size)
        assertFalse(activity.isFinish)

        // Ignored while isFinish is false, after the first press took a photo.
        activity.dispatchKeyEvent(key)
        activity.isFinish = true
        activity.dispatchKeyEvent(key)
        // Still one photo, because the third press comes within a second of the first, even though
        // isFinish is true again.
        assertEquals(1, photos().size)
    }
}
