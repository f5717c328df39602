/*
 * onResult gets the words of the first scene that answered, and onError gets the session and the
 * last scene's failure message.
 */
package com.fenrorex.ocr.scene.ocr;

import com.fenrorex.ocr.scene.entity.OCRAnalysisResult;

/** The outcome of OCRSceneManager.analysisImage, called on the main thread. */
public interface IOCRSceneCallback {

    void onResult(OCRAnalysisResult result);

    void onError(int session, String msg);
}
