package com.fenrorex.ocr.scene.ocr

import android.content.Context
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.fenrorex.module.ai_recognition.TestSupport
import com.fenrorex.module.ai_recognition.TestSupport.waitFor
import com.fenrorex.ocr.scene.config.LanguageState
import com.fenrorex.ocr.scene.entity.OCRAnalysisResult
import com.fenrorex.ocr.scene.entity.OCRBody
import com.fenrorex.universal.utils.ConfigUtils
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class OCRSceneManagerTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    private var server: HttpServer? = null
    private var result: OCRAnalysisResult? = null
    private var error: String? = null
    private val manager = OCRSceneManager().apply {
        register(2, MicrosoftOCRScene(context))
        register(10, AliOCRScene(context))
        callback(object : IOCRSceneCallback {
            override fun onResult(result: OCRAnalysisResult?) {
                this@OCRSceneManagerTest.result = result
            }

            override fun onError(session: Int, msg: String?) {
                error = msg
            }
        })
    }

    @After
    fun stopServer() {
        server?.stop(0)
    }

    private fun body() = OCRBody().apply {
        configs = ConfigUtils.getSceneConfig(context)
        path = File.createTempFile("words", ".jpg").apply { writeBytes(TestSupport.WORDS) }.path
        languageState = LanguageState.CHINESE
    }

    private fun analyse(): OCRAnalysisResult? {
        result = null
        error = null
        manager.analysisImage(body())
        waitFor { result != null || error != null }
        return result
    }

    @Test
    fun triesTheScenesInOrderAndFallsBack() {
        server = TestSupport.startDevice()
        val words = analyse()!!.words
        assertEquals(TestSupport.WORD_TEXTS, words.map { it.name })
        assertTrue(words.all { it.sourceType == 10 && it.confidence > 0.5 && it.confidence <= 1 })

        manager.unregister(10)
        assertTrue(analyse()!!.words.all { it.sourceType == 2 })
        manager.register(10, AliOCRScene(context))

        server!!.stop(0)
        server = TestSupport.startDevice("ali")
        val fallback = analyse()!!.words
        assertEquals(TestSupport.WORD_TEXTS, fallback.map { it.name })
        assertTrue(fallback.all { it.sourceType == 2 && it.confidence > 0.5 && it.confidence <= 1 })

        manager.unregister(2)
        assertNull(analyse())
        assertTrue(error!!.startsWith("scene 10"))
    }

    @Test
    fun aCancelledSessionDeliversNothing() {
        server = TestSupport.startDevice()
        manager.analysisImage(body())
        manager.cancel(0)
        Thread.sleep(3000)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(result)
        assertNull(error)
    }
}
