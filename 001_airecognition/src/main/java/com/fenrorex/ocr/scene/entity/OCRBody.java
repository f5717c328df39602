/*
 * Gathers what BaseOCRScene.recognize and OCRSceneManager.analysisImage read: the image path, the
 * language and the scene list. The setters must run before the body is handed over, because
 * configs and languageState are used without null checks.
 */
package com.fenrorex.ocr.scene.entity;

import com.fenrorex.ocr.scene.config.LanguageState;
import com.fenrorex.ocr.scene.config.SceneConfig;

import java.util.List;

/** What to read: the image file, its language, and the scenes to try in order. */
public class OCRBody {

    private List<SceneConfig> configs;
    private String path;
    private LanguageState languageState;
    /** The screens run one analysis at a time, as session 0. */
    private int session;

    public List<SceneConfig> getConfigs() {
        return configs;
    }

    public void setConfigs(List<SceneConfig> configs) {
        this.configs = configs;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public LanguageState getLanguageState() {
        return languageState;
    }

    public void setLanguageState(LanguageState languageState) {
        this.languageState = languageState;
    }

    /**
     * With no setter the session is always 0, so cancel(0) affects whichever analysis is running.
     */
    public int getSession() {
        return session;
    }
}
