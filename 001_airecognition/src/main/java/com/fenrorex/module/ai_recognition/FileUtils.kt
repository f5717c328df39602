/*
 * Creates files under the external storage root and writes bitmaps into them as JPEGs. Both
 * createFile overloads build a directory path from getSdCardPath, create any missing directories
 * and an empty file, and return the File even if creation failed. saveImgToFile uses the second
 * overload with a random name under fenrorex/image, and deleteFile removes a file by path.
 */
package com.fenrorex.module.ai_recognition

import android.graphics.Bitmap
import android.os.Environment
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.UUID

object FileUtils {


    fun getSdCardPath(): String {
        //判断sd卡是否存在
        val isHasSDCard = checkSDcard()
        // When storage is not mounted, a fixed text is returned instead of a path, and createFile
        // still uses it as the directory prefix.
        return if (isHasSDCard) { //SDCard sd卡
            Environment.getExternalStorageDirectory().absolutePath
        } else {
            "不适用"
        }
    }

    /**
     * 判断手机的sd卡是否存在
     */
    fun checkSDcard(): Boolean {
        return Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()
    }

    /**
     * @param fileName
     * @return File
     * 在sd卡上自定义目录下创建文件
     */
    fun createFile(fileName: String): File {

        val directory = File("${getSdCardPath()}/test/file")
        if (!directory.exists()) {
            directory.mkdirs()
        }
        val file = File(directory.absolutePath + "/" + fileName)
        try {
            if (!file.exists()) {
                file.createNewFile()
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return file
    }


    /**
     * @param file
     * @param fileName
     * @return File
     * 在sd卡上自定义目录下创建文件
     */
    fun createFile(file: String, fileName: String): File {

        // file names a subdirectory below fenrorex, such as image.
        val directory = File("${getSdCardPath()}/fenrorex/$file")
        if (!directory.exists()) {
            directory.mkdirs()
        }
        val file = File(directory.absolutePath + "/" + fileName)
        try {
            if (!file.exists()) {
                file.createNewFile()
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return file
    }


    /**
     * @param bitmap
     * @return 保存文件地址
     * 保存图片到指定路径
     */
    fun saveImgToFile(bitmap: Bitmap?): File {

        // The UUID without dashes is 32 hex characters, giving fenrorex/image/<32 hex>.jpg.
        val uuid = UUID.randomUUID().toString().replace("-".toRegex(), "")
        val file = createFile("image", "$uuid.jpg")
        var fos: FileOutputStream? = null
        try {
            fos = FileOutputStream(file)
            // Quality 100 is the highest JPEG setting; a null bitmap or a failed compress leaves
            // an empty file, and flush runs only after a successful compress.
            if (bitmap != null && bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                fos.flush()
            }
        } catch (e: FileNotFoundException) {
            // On a failed write the file is deleted, yet the same File is still returned, so
            // callers may receive a path that no longer exists.
            if (file.exists()) {
                file.delete()
            }
        } catch (e: IOException) {
            if (file.exists()) {
                file.delete()
            }
        } finally {
            if (fos != null) {
                try {
                    fos.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
        return file
    }


    /**
     * 删除文件
     * @param path
     */
    fun deleteFile(path:String){
        val file = File(path)
        if (file.exists()) {
            file.delete()
        }
    }
}
