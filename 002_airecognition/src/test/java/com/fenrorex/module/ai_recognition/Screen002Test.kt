package com.fenrorex.module.ai_recognition

import android.view.View
import com.fenrorex.model.ai.translate.TranslateReply
import com.fenrorex.module.ai_recognition.TestSupport.crops
import com.fenrorex.module.ai_recognition.TestSupport.photograph
import com.fenrorex.module.ai_recognition.TestSupport.photos
import com.fenrorex.module.ai_recognition.TestSupport.startDevice
import com.fenrorex.module.ai_recognition.TestSupport.translateWords
import com.fenrorex.module.ai_recognition.TestSupport.waitFor
import com.fenrorex.ocr.scene.config.LanguageState
import com.fenrorex.ocr.scene.entity.OCRAnalysisResult
import com.fenrorex.ocr.scene.entity.OCRBody
import com.fenrorex.ocr.scene.ocr.AliOCRScene
import com.fenrorex.ocr.scene.ocr.IOCRSceneCallback
import com.fenrorex.universal.utils.ConfigUtils
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** 002's AIRecognitionActivity, with the stand-in server and a camera. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [JpegShadowCamera::class])
class Screen002Test {

    private var server: HttpServer? = null

    @After
    fun stopServer() {
        server?.stop(0)
    }

    private fun screen() = Robolectric.buildActivity(AIRecognitionActivity::class.java).setup().get()

    @Test
    fun translatesThePhotographedWordsWithTruncatedConfidence() {
        server = startDevice()
        val activity = screen()

        val rows = translateWords(activity)

        // what the Ali scene reads in the saved crop, as the screen shows it
        val read = AliOCRScene(activity).recognize(ConfigUtils.getSceneConfig(activity)[0],
            OCRBody().apply { path = crops().single().path; languageState = LanguageState.CHINESE })
        assertEquals(TestSupport.WORD_TEXTS, read.map { it.name })
        assertEquals(read.map { "[64] ${it.name}" to "${(it.confidence * 100).toInt()}%" }, rows)
        assertTrue(activity.isFinish)
    }

    @Test
    fun keepsTheWordsOfScene2WhenAliIsDown() {
        server = startDevice("ali")
        assertEquals(TestSupport.WORD_TEXTS.map { "[64] $it" }, translateWords(screen()).map { it.first })
    }

    @Test
    fun aResultWithNoWordsFails() {
        server = startDevice()
        JpegShadowCamera.picture = TestSupport.blankJpeg()
        val activity = screen()
        photograph(activity)
        activity.findViewById<View>(R.id.btn_translate).performClick()

        waitFor { activity.findViewById<View>(R.id.view_camera).visibility == View.VISIBLE }
        assertEquals(activity.getString(R.string.ai_recognition_module_error), ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.ll_result).visibility)
        assertTrue(photos().isEmpty())
        assertTrue(crops().isEmpty())
        assertTrue(activity.isFinish)
    }

    @Test
    fun aCameraErrorBeforeAnyPhotoShowsTheErrorAndFreesTheKey() {
        server = startDevice()
        JpegShadowCamera.picture = null
        val activity = screen()
        activity.findViewById<View>(R.id.iv_camera).performClick()

        assertEquals(activity.getString(R.string.ai_recognition_module_error), ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinish)
    }

    @Test
    fun closeReturnsToThePreviewAndBackStopsTheScreen() {
        server = startDevice()
        val activity = screen()
        translateWords(activity)

        activity.findViewById<View>(R.id.iv_close).performClick()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.ll_result).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.view_crop).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.view_camera).visibility)

        activity.findViewById<View>(R.id.iv_back).performClick()
        assertTrue(activity.isFinishing)
        // both scenes are unregistered: a later analysis finds none
        var error: String? = null
        activity.mOCRClient.callback(object : IOCRSceneCallback {
            override fun onResult(result: OCRAnalysisResult?) {}
            override fun onError(session: Int, msg: String?) {
                error = msg
            }
        })
        activity.mOCRClient.analysisImage(OCRBody().apply { configs = ConfigUtils.getSceneConfig(activity) })
        waitFor { error != null }
        assertEquals("no registered OCR scene", error)
    }

    @Test
    fun aTranslationReplyFillsTheWordsByPositionAndEndsTheRun() {
        val activity = screen()
        fun reply(words: List<String>, text: String): List<String?> {
            activity.isFinish = false
            activity.data = words.map { RecognitionResultEntity(it) }.toMutableList()
            TranslateCallback(activity).onResult(TranslateReply(text))
            shadowOf(android.os.Looper.getMainLooper()).idle()
            assertTrue(activity.isFinish)
            return activity.data.map { it.content }
        }

        assertEquals(listOf("x", "y"), reply(listOf("a", "b", "c"), "x,y"))
        assertEquals(2, activity.adapter.count)
        assertEquals(listOf("x", "y"), reply(listOf("a", "b"), "x,y,z"))
        assertEquals(listOf("a"), reply(listOf("a"), ""))
    }
}
