/*
 * Receives either the translation's reply or, on failure, a state and the request's session.
 */
package com.fenrorex.model.ai.translate;

/** The outcome of a translation, called on the model's worker thread. */
public interface ICallback {

    void onResult(TranslateReply result);

    void onError(int state, int session);
}
