/*
 * Sends one text to the translation service as a URL-encoded form and hands the reply's raw text
 * to a callback. creator checks that AIModel.initModel has already set the address, Property
 * collects the languages, session, text and callback, and build wraps that Property. Each call to
 * start posts on a new thread, so calling it twice sends the request twice.
 */
package com.fenrorex.model.ai.translate;

import android.content.Context;

import com.fenrorex.model.ai.AIModel;
import com.fenrorex.universal.utils.HttpUtils;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** A client of the translation service, built with creator(context)...build(). */
public class TranslateModel {

    /** onError's state when the service can't be reached or refuses the request. */
    public static final int STATE_FAILED = -1;

    /**
     * The same Property object that build was given, not a copy, so the worker thread reads its
     * fields when it runs.
     */
    private final Property property;

    private TranslateModel(Property property) {
        this.property = property;
    }

    /** Throws IllegalStateException when AIModel.initModel was not called first. */
    public static Property creator(Context context) {
        // A null address means initModel has not run or the settings have no translate.url key,
        // and both cases fail here instead of on the worker thread.
        if (AIModel.getTranslateUrl() == null) {
            throw new IllegalStateException("AIModel.initModel was not called");
        }
        return new Property();
    }

    /** Sends the text on a worker thread; the callback is called on that thread. */
    public void start() {
        final Property p = property;
        new Thread(() -> {
            try {
                // Only the text is encoded, because the languages and the session are ints; for
                // example, the text "a b" is sent as text=a+b.
                String form = "from=" + p.srcLangId + "&to=" + p.dstLangId + "&session=" + p.session
                        + "&text=" + URLEncoder.encode(p.text, "UTF-8");
                // HttpUtils.post throws IOException on a failed connection or a non-200 reply, and
                // both cases end in onError with STATE_FAILED and the request's session.
                String reply = HttpUtils.post(AIModel.getTranslateUrl(),
                        "application/x-www-form-urlencoded", form.getBytes(StandardCharsets.UTF_8));
                // The reply body is passed on whole and is not parsed here.
                p.callback.onResult(new TranslateReply(reply));
            } catch (IOException e) {
                p.callback.onError(STATE_FAILED, p.session);
            }
        }, "translate-" + p.session).start();
    }

    /**
     * Builder whose language ids and session stay 0 unless they are set.
     */
    public static class Property {

        private int srcLangId;
        private int dstLangId;
        private int session;
        /**
         * Starts as the empty string, so encoding an unset text sends text= with no value.
         */
        private String text = "";
        private ICallback callback;

        public Property srcLangId(int srcLangId) {
            this.srcLangId = srcLangId;
            return this;
        }

        public Property dstLangId(int dstLangId) {
            this.dstLangId = dstLangId;
            return this;
        }

        public Property session(int session) {
            this.session = session;
            return this;
        }

        public Property text(String text) {
            this.text = text;
            return this;
        }

        public Property callback(ICallback callback) {
            this.callback = callback;
            return this;
        }

        public TranslateModel build() {
            return new TranslateModel(this);
        }
    }
}
