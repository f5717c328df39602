/*
 * Pairs a scene id with the scene's service address; OCRSceneManager looks the id up among
 * registered scenes, and the id is marked on every word.
 */
package com.fenrorex.ocr.scene.config;

/** One OCR scene of the settings: its id and its service's address. */
public class SceneConfig {

    private final int id;
    private final String url;

    public SceneConfig(int id, String url) {
        this.id = id;
        this.url = url;
    }

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }
}
