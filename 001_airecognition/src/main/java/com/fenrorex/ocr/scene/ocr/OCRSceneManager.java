/*
 * Holds the scenes by id, runs each analysis on its own thread and posts the outcome to the main
 * thread. analysisImage walks the body's configs in order, skips ids with no registered scene and
 * moves on to the next config after an IOException. cancel marks a session so that its pending
 * post is dropped, and a new analysis of the same session clears that mark. For example, with
 * configs 10 and 2, only scene 2 registered and scene 2 failing, onError gets "scene 2: " followed
 * by its message.
 */
package com.fenrorex.ocr.scene.ocr;

import android.os.Handler;
import android.os.Looper;

import com.fenrorex.ocr.scene.config.SceneConfig;
import com.fenrorex.ocr.scene.entity.OCRAnalysisResult;
import com.fenrorex.ocr.scene.entity.OCRBody;

import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** Reads an image with the registered scenes, in the order of the body's configs. */
public class OCRSceneManager {

    /**
     * Concurrent, because the worker threads read it while register and unregister may run on
     * other threads.
     */
    private final Map<Integer, BaseOCRScene> scenes = new ConcurrentHashMap<>();
    /**
     * Sessions whose results are dropped at delivery time.
     */
    private final Set<Integer> cancelled = ConcurrentHashMap.newKeySet();
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Volatile and read only when the result is posted, so a callback set after the analysis
     * started still receives it.
     */
    private volatile IOCRSceneCallback callback;

    public void register(int id, BaseOCRScene scene) {
        scenes.put(id, scene);
    }

    public void unregister(int id) {
        scenes.remove(id);
    }

    public void callback(IOCRSceneCallback callback) {
        this.callback = callback;
    }

    /** The session's analyses that are under way deliver nothing. */
    public void cancel(int session) {
        cancelled.add(session);
    }

    /**
     * Works on a worker thread: the first registered scene that answers gives the result, and when
     * none answers, onError is called. Both are called on the main thread.
     */
    public void analysisImage(OCRBody body) {
        final int session = body.getSession();
        // Clearing the mark means a cancel made before this call has no effect on this analysis.
        cancelled.remove(session);
        new Thread(() -> {
            OCRAnalysisResult result = null;
            // Stays the message when the configs are empty or none of their ids is registered.
            String error = "no registered OCR scene";
            for (SceneConfig config : body.getConfigs()) {
                BaseOCRScene scene = scenes.get(config.getId());
                if (scene == null) {
                    continue;
                }
                try {
                    result = new OCRAnalysisResult(scene.recognize(config, body));
                    // The first success ends the loop, and an empty word list counts as a success.
                    break;
                } catch (IOException e) {
                    // Each failure overwrites the message, so only the last scene's error is
                    // reported.
                    error = "scene " + config.getId() + ": " + e.getMessage();
                }
            }
            final OCRAnalysisResult answer = result;
            final String msg = error;
            main.post(() -> {
                IOCRSceneCallback cb = callback;
                // Checked on the main thread at delivery, so a cancel that arrives after the work
                // ended but before this runs still drops the result; with no callback the result
                // is dropped too.
                if (cancelled.contains(session) || cb == null) {
                    return;
                }
                if (answer != null) {
                    cb.onResult(answer);
                } else {
                    cb.onError(session, msg);
                }
            });
        }, "ocr-" + session).start();
    }
}
