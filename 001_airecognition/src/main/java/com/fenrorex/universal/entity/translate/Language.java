/*
 * Wraps a language id, and ConfigUtils.getLanguage creates one only when the settings list that
 * id.
 */
package com.fenrorex.universal.entity.translate;

/** A language of the translation service, by the id that the settings give it. */
public class Language {

    private final int id;

    public Language(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
