package com.fenrorex.module.ai_recognition

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Environment
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment

@RunWith(RobolectricTestRunner::class)
class UtilsTest {

    @Test
    fun fileUtilsCreatesSavesAndDeletesOnExternalStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        val sd = Environment.getExternalStorageDirectory().absolutePath

        val plain = FileUtils.createFile("a.txt")
        assertEquals("$sd/test/file/a.txt", plain.path)
        assertTrue(plain.exists())
        val named = FileUtils.createFile("notes", "b.txt")
        assertEquals("$sd/fenrorex/notes/b.txt", named.path)
        assertTrue(named.exists())

        val jpeg = FileUtils.saveImgToFile(Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888))
        assertTrue(jpeg.path.matches(Regex("$sd/fenrorex/image/[0-9a-f]{32}\\.jpg")))
        assertEquals(40, BitmapFactory.decodeFile(jpeg.path).width)
        FileUtils.deleteFile(jpeg.path)
        assertFalse(jpeg.exists())

        val empty = FileUtils.saveImgToFile(null)
        assertTrue(empty.exists())
        assertEquals(0, empty.length())
    }

    @Test
    fun eventClickUtilsLetsOneClickThroughEachSecond() {
        Thread.sleep(1100)
        assertTrue(EventClickUtils.click())
        assertFalse(EventClickUtils.click())
        Thread.sleep(1100)
        assertTrue(EventClickUtils.click())
    }

    @Test
    fun loadingDialogShowsItsSpinnerAndTextThenDismisses() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val loading = LoadingDialog.Properties()
            .setImageId(R.drawable.ai_recognition_module_loading)
            .setText(R.string.ai_recognition_module_translate)
            .setTextColor(Color.RED)
            .setBackgroundId(R.drawable.ai_recognition_module_back)
            .setSize(200)
            .build(activity)

        loading.show()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        val content = dialog.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as LinearLayout
        assertEquals(200, content.layoutParams.width)
        assertNotNull(content.background)
        assertNotNull((content.getChildAt(0) as ImageView).drawable)
        val text = content.getChildAt(1) as TextView
        assertEquals("Translate", text.text.toString())
        assertEquals(Color.RED, text.currentTextColor)

        loading.dismiss()
        assertFalse(dialog.isShowing)
    }
}
