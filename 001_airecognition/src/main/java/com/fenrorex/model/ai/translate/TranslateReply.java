/*
 * Holds the translation service's reply body exactly as it was received, with no parsing.
 */
package com.fenrorex.model.ai.translate;

public class TranslateReply {

    private final String resultText;

    public TranslateReply(String resultText) {
        this.resultText = resultText;
    }

    public String getResultText() {
        return resultText;
    }
}
