/*
 * Bundles the session, the source and target languages and the text of one translation request,
 * the same values that TranslateModel.Property takes one at a time.
 */
package com.fenrorex.universal.entity.translate;

public class TransRequest {

    private final int session;
    private final Language srcLang;
    private final Language dstLang;
    /**
     * Held as given; the only URL-encoding shown is done by TranslateModel when it sends the text.
     */
    private final String text;

    public TransRequest(int session, Language srcLang, Language dstLang, String text) {
        this.session = session;
        this.srcLang = srcLang;
        this.dstLang = dstLang;
        this.text = text;
    }

    public int getSession() {
        return session;
    }

    public Language getSrcLang() {
        return srcLang;
    }

    public Language getDstLang() {
        return dstLang;
    }

    public String getText() {
        return text;
    }
}
