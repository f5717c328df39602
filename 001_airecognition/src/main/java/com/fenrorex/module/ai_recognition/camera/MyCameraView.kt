/*
 * Shows the camera preview on this surface and saves a taken picture to a file. onResume opens the
 * camera only when none is held, surfaceCreated starts the preview through rePreview, and
 * takePicture writes the JPEG bytes and reports the outcome through the callback. onPause and
 * onDestroy release the camera and clear the field, so the next onResume opens it again. When the
 * camera could not be opened, the preview calls do nothing and takePicture reports
 * ERROR_NO_PICTURE.
 */
package com.fenrorex.module.ai_recognition.camera

import android.content.Context
import android.hardware.Camera
import android.util.AttributeSet
import android.view.SurfaceHolder
import android.view.SurfaceView
import com.fenrorex.logger.Logger
import java.io.File
import java.io.IOException

/**
 * The live camera preview, on android.hardware.Camera. The screen opens the camera in onResume
 * and releases it in onPause and onDestroy.
 */
class MyCameraView(context: Context, attrs: AttributeSet?) : SurfaceView(context, attrs), SurfaceHolder.Callback {

    private var camera: Camera? = null
    private var callback: IMyCameraViewCallback? = null

    init {
        // Registers this view for its own surface events, which is how surfaceCreated gets to
        // start the preview.
        holder.addCallback(this)
    }

    fun setCallback(callback: IMyCameraViewCallback) {
        this.callback = callback
    }

    fun onResume() {
        // The guard keeps a second onResume from opening the camera again while it is already
        // held.
        if (camera == null) {
            // Camera.open throws RuntimeException when the camera is busy or can't be used; the
            // field then stays null.
            camera = try {
                Camera.open()
            } catch (e: RuntimeException) {
                Logger.e("camera: $e")
                null
            }
        }
    }

    /** (Re)starts the preview; taking a picture stops it. */
    fun rePreview() {
        try {
            // The safe calls make this do nothing when no camera is open, and an IOException from
            // attaching the surface is only logged.
            camera?.setPreviewDisplay(holder)
            camera?.startPreview()
        } catch (e: IOException) {
            Logger.e("preview: $e")
        }
    }

    /** Writes a JPEG to path, making its folder, then calls onTakePictureResult(path). */
    fun takePicture(path: String?) {
        // A local copy, so the null check still holds for the callback below even if release
        // clears the field.
        val camera = camera
        if (camera == null || path == null) {
            // No picture is taken, and the callback hears ERROR_NO_PICTURE, whether the camera or
            // the path is missing.
            callback?.onTakePictureError(ERROR_NO_PICTURE)
            return
        }
        // Only the JPEG callback is given; the shutter and raw callbacks are null.
        camera.takePicture(null, null) { data, _ ->
            if (data == null || data.isEmpty()) {
                callback?.onTakePictureError(ERROR_NO_PICTURE)
                return@takePicture
            }
            try {
                val file = File(path)
                // mkdirs' result is not checked; if the folder still can't be made, writeBytes
                // throws IOException and the callback gets ERROR_WRITE.
                file.parentFile?.mkdirs()
                // Replaces any file already at path.
                file.writeBytes(data)
                callback?.onTakePictureResult(path)
            } catch (e: IOException) {
                Logger.e("picture: $e")
                callback?.onTakePictureError(ERROR_WRITE)
            }
        }
    }

    fun onPause() {
        release()
    }

    fun onDestroy() {
        release()
    }

    private fun release() {
        camera?.stopPreview()
        camera?.release()
        // Clearing the field lets the next onResume open a fresh camera.
        camera = null
    }

    /**
     * Starts the preview once the surface exists, because setPreviewDisplay needs the holder's
     * surface.
     */
    override fun surfaceCreated(holder: SurfaceHolder) {
        rePreview()
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
    }

    companion object {
        /** The camera gave no picture. */
        const val ERROR_NO_PICTURE = 1
        /** The picture could not be written. */
        const val ERROR_WRITE = 2
    }
}
