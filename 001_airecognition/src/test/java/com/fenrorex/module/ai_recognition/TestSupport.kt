package com.fenrorex.module.ai_recognition

import android.app.Activity
import android.graphics.Bitmap
import android.hardware.Camera
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.ListView
import android.widget.TextView
import cn.com.gyq.crop.view.CropImageView
import com.fenrorex.universal.common.Constant
import com.fenrorex.stubs.CloudStandInServer
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowEnvironment
import java.io.ByteArrayOutputStream
import java.io.File

/** The device's camera, handing over JpegShadowCamera.picture (no bytes when it is null). */
@Implements(Camera::class)
class JpegShadowCamera : ShadowCamera() {

    @Implementation
    override fun takePicture(shutter: Camera.ShutterCallback?, raw: Camera.PictureCallback?, jpeg: Camera.PictureCallback?) {
        jpeg?.onPictureTaken(picture ?: ByteArray(0), null)
    }

    companion object {
        var picture: ByteArray? = null
    }
}

object TestSupport {

    /** A photo of the words 你好 世界 苹果 翻译. */
    val WORDS: ByteArray = TestSupport::class.java.getResourceAsStream("/words.jpg")!!.readBytes()

    /** The words in WORDS, in reading order. */
    val WORD_TEXTS = listOf("你好", "世界", "苹果", "翻译")

    fun blankJpeg(): ByteArray {
        val bitmap = Bitmap.createBitmap(480, 240, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(-1)
        return ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
    }

    /** Mounts external storage and starts the stand-in server without the services named. */
    fun startDevice(vararg without: String): HttpServer {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        photos().forEach { it.delete() }
        crops().forEach { it.delete() }
        JpegShadowCamera.picture = WORDS
        return CloudStandInServer.start(CloudStandInServer.PORT, *without)
    }

    /** Runs the main looper until done() holds, for up to 30 s. */
    fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!done() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue("timed out", done())
    }

    fun photos(): List<File> = File("${Constant.ROOT_PATH}/PhotoTranslate").listFiles()?.toList() ?: emptyList()

    fun crops(): List<File> = File("${FileUtils.getSdCardPath()}/fenrorex/image").listFiles()?.toList() ?: emptyList()

    /** Takes a photo with the camera button and waits until the crop view shows it. */
    fun photograph(activity: Activity) {
        activity.findViewById<View>(R.id.iv_camera).performClick()
        waitFor { activity.findViewById<CropImageView>(R.id.view_crop).drawable != null }
    }

    /** Photographs the words, translates them and returns the result list's rows (text, percentage). */
    fun translateWords(activity: Activity): List<Pair<String, String>> {
        photograph(activity)
        activity.findViewById<View>(R.id.btn_translate).performClick()
        val list = activity.findViewById<ListView>(R.id.lv_result)
        waitFor { (list.adapter?.count ?: 0) > 0 }
        return rows(list)
    }

    fun rows(list: ListView): List<Pair<String, String>> = (0 until list.adapter.count).map {
        val row = list.adapter.getView(it, null, list)
        row.findViewById<TextView>(R.id.tv_name).text.toString() to row.findViewById<TextView>(R.id.tv_progress).text.toString()
    }
}
