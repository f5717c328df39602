/*
 * Receives the saved picture's path, or one of MyCameraView's error codes.
 */
package com.fenrorex.module.ai_recognition.camera

interface IMyCameraViewCallback {

    fun onTakePictureResult(picPath: String?)

    fun onTakePictureError(what: Int)
}
