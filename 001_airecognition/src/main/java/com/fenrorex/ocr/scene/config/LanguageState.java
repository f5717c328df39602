/*
 * Lists the languages that OCR can read, and each code is added to a scene's address as its
 * language parameter.
 */
package com.fenrorex.ocr.scene.config;

/** The language an image is read in, with the code sent to the OCR services. */
public enum LanguageState {
    CHINESE("zh");

    private final String code;

    LanguageState(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
